/*
 * Another CutMarkRecoverySeMechanic with the same numbers as CleanGauzeRollMechanic: it decays 2
 * layers every 20 ticks.
 */
package com.caldanor.jujutsukaisenzone.technique.se.mechanic;

import com.caldanor.jujutsukaisenzone.technique.se.CutMarkRecoverySeMechanic;

import net.minecraft.network.chat.Component;

/** 干净的绷带卷：切割印记每秒快速消散 */
public final class FastCutMarkRecoveryMechanic implements CutMarkRecoverySeMechanic {

    /**
     * This id differs from CleanGauzeRollMechanic's, so the two resolve to separate description
     * keys.
     */
    public static final String SE_ID = "fast_cut_mark_recovery";
    /**
     * 20 ticks is one second of game time.
     */
    public static final int DECAY_INTERVAL_TICKS = 20;
    public static final int DECAY_AMOUNT = 2;

    @Override
    public String seId() {
        return SE_ID;
    }

    @Override
    public int decayIntervalTicks() {
        return DECAY_INTERVAL_TICKS;
    }

    @Override
    public int decayAmount() {
        return DECAY_AMOUNT;
    }

    @Override
    public Component effectDescription() {
        return Component.translatable("gui.jujutsukaisenzone.se.effect." + SE_ID);
    }
}
