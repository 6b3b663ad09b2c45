package com.caldanor.jujutsukaisenzone.technique.config;

import com.caldanor.jujutsukaisenzone.technique.scaling.SkillGrowthSteps;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * A single combat stat definition: value = baseline + perRank × growth steps above {@code baselineGrade}.
 *
 * <p>{@code baseline} is the value at grade {@code baselineGrade}; the steps come from
 * {@link SkillGrowthSteps#stepsAboveBaseline(LivingEntity, int)}.</p>
 *
 * @see SkillCombatConfigRegistry
 */
public record SkillCombatStatDef(String key, double baseline, double perRank, int baselineGrade) {

    /** Uses {@code baselineGrade=1}. */
    public SkillCombatStatDef(String key, double baseline, double perRank) {
        this(key, baseline, perRank, 1);
    }

    public float resolveFloat(@Nullable LivingEntity owner) {
        return (float) resolveDouble(owner);
    }

    public double resolveDouble(@Nullable LivingEntity owner) {
        // A null owner is passed straight through; the step count is recomputed on every call.
        int steps = SkillGrowthSteps.stepsAboveBaseline(owner, baselineGrade);
        // For example, baseline 0.4, perRank 0.1 and 3 steps give 0.7. A negative step count would
        // lower the value below baseline.
        return baseline + perRank * steps;
    }

    public int resolveInt(@Nullable LivingEntity owner) {
        // Math.round rounds half up, so 2.5 gives 3 and -2.5 gives -2.
        return (int) Math.round(resolveDouble(owner));
    }
}
