/*
 * Supplies two repair multipliers through MeltdownRepairSeMechanic: one for cost and one for brain
 * gain.
 */
package com.caldanor.jujutsukaisenzone.technique.se.mechanic;

import com.caldanor.jujutsukaisenzone.technique.se.MeltdownRepairSeMechanic;

import net.minecraft.network.chat.Component;

/** 过负荷的习惯：修理费用×0.6，脑组织增长×0.7 */
public final class MeltdownSoftResetMechanic implements MeltdownRepairSeMechanic {

    public static final String SE_ID = "meltdown_soft_reset";
    /**
     * Applied to a cost of 100, this multiplier gives 60.
     */
    public static final double COST_MULTIPLIER = 0.60;
    /**
     * Applied to a brain gain of 10, this multiplier gives 7.
     */
    public static final double BRAIN_GAIN_MULTIPLIER = 0.70;

    @Override
    public String seId() {
        return SE_ID;
    }

    @Override
    public double repairCostMultiplier() {
        return COST_MULTIPLIER;
    }

    @Override
    public double repairBrainGainMultiplier() {
        return BRAIN_GAIN_MULTIPLIER;
    }

    @Override
    public Component effectDescription() {
        return Component.translatable("gui.jujutsukaisenzone.se.effect." + SE_ID);
    }
}
