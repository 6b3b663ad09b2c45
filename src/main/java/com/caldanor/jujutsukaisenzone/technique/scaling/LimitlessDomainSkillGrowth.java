/*
 * Turns the owner's rank above baseline into the Limitless domain's maintenance cost reduction, a
 * fraction that grows linearly with each step.
 */
package com.caldanor.jujutsukaisenzone.technique.scaling;

import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public final class LimitlessDomainSkillGrowth {
    private static final double MAINTAIN_COST_REDUCTION_PER_RANK = 0.05D;

    private LimitlessDomainSkillGrowth() {
    }

    /** 无限领域每高出基线一阶，维持消耗多减免 5%。 */
    public static double maintainCostReduction(@Nullable Player player) {
        // Uses the default baseline of 1. Example: rank 4 is 3 steps, giving 0.15.
        return MAINTAIN_COST_REDUCTION_PER_RANK * SkillGrowthSteps.stepsAboveBaseline(player);
    }
}
