/*
 * The concrete ShrineFinishCutSeMechanic. ShrineFinishCutMarks finds this on the player to allow
 * marking, and it sets how long a mark lasts.
 */
package com.caldanor.jujutsukaisenzone.technique.se.mechanic;

import com.caldanor.jujutsukaisenzone.technique.se.ShrineFinishCutSeMechanic;

import net.minecraft.network.chat.Component;

/** 屠神落 SE：标记 100 tick，远距施放范围 24 格 */
public final class ShrineFinishCutMechanic implements ShrineFinishCutSeMechanic {

    public static final String SE_ID = "shrine_finish_the_cut";
    /**
     * In ShrineFinishCutMarks, a hit at game time 1000 gives an expiry of 1100, so the mark lasts
     * 5 seconds.
     */
    public static final int MARK_DURATION_TICKS = 100;
    /**
     * Measured in blocks, as the ShrineFinishCutSeMechanic contract states.
     */
    public static final double REMOTE_CAST_RANGE = 24.0;

    @Override
    public String seId() {
        return SE_ID;
    }

    @Override
    public int markDurationTicks() {
        return MARK_DURATION_TICKS;
    }

    @Override
    public double remoteCastRange() {
        return REMOTE_CAST_RANGE;
    }

    @Override
    public Component effectDescription() {
        return Component.translatable("gui.jujutsukaisenzone.se.effect." + SE_ID);
    }
}
