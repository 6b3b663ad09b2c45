/*
 * Supplies a consumption threshold of 40 through WorkEfficiencySeMechanic, and has no other
 * parameters.
 */
package com.caldanor.jujutsukaisenzone.technique.se.mechanic;

import com.caldanor.jujutsukaisenzone.technique.se.WorkEfficiencySeMechanic;

import net.minecraft.network.chat.Component;

/** 填过的时间表：消耗阈值 40 */
public final class FilledTimesheetMechanic implements WorkEfficiencySeMechanic {

    public static final String SE_ID = "filled_timesheet";
    /**
     * The value is returned unchanged by triggerConsumeThreshold. The comparison against it
     * happens where the interface is read.
     */
    public static final int TRIGGER_CONSUME_THRESHOLD = 40;

    @Override
    public String seId() {
        return SE_ID;
    }

    @Override
    public int triggerConsumeThreshold() {
        return TRIGGER_CONSUME_THRESHOLD;
    }

    @Override
    public Component effectDescription() {
        return Component.translatable("gui.jujutsukaisenzone.se.effect." + SE_ID);
    }
}
