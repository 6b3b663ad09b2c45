/*
 * A cut-mark recovery effect that reports 2 layers of decay every 20 ticks through
 * CutMarkRecoverySeMechanic.
 */
package com.caldanor.jujutsukaisenzone.technique.se.mechanic;

import com.caldanor.jujutsukaisenzone.technique.se.CutMarkRecoverySeMechanic;

import net.minecraft.network.chat.Component;

/** 洁净的绷带卷：切割印记每秒快速消散 */
public final class CleanGauzeRollMechanic implements CutMarkRecoverySeMechanic {

    /**
     * This has the same interval and amount as FastCutMarkRecoveryMechanic, but a different id, so
     * its translation key differs.
     */
    public static final String SE_ID = "cut_mark_fast_recovery";
    /** 每 20 tick（1 秒）触发一次快速消散 */
    public static final int DECAY_INTERVAL_TICKS = 20;
    /** 每次快速消散的层数 */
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
