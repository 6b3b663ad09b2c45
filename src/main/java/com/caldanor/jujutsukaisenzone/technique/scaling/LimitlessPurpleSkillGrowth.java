/*
 * Derives the Purple skill's cooldown in ticks from how many ranks the owner stands above
 * baseline.
 */
package com.caldanor.jujutsukaisenzone.technique.scaling;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public final class LimitlessPurpleSkillGrowth {
    private static final int BASELINE_COOLDOWN_TICKS = 280;
    private static final int COOLDOWN_REDUCTION_PER_RANK = 20;

    private LimitlessPurpleSkillGrowth() {
    }

    /** 茈冷却 280 tick，每高出基线一阶减 20 tick。 */
    public static int cooldownTicks(@Nullable LivingEntity owner) {
        int steps = SkillGrowthSteps.stepsAboveBaseline(owner);
        // Example: rank 4 gives 3 steps, so 280 - 60 = 220 ticks. Zero steps keeps the full 280.
        return BASELINE_COOLDOWN_TICKS - COOLDOWN_REDUCTION_PER_RANK * steps;
    }
}
