/*
 * Supplies the two damage values of limitless_dark_star. Scratch damage reads the scratch_damage
 * config entry and zone damage reads the damage entry, and both are scaled through
 * SkillUpgradeLogic.scaleRatio with the same limitless / limitless_dark_star key pair.
 */
package com.caldanor.jujutsukaisenzone.technique.scaling;

import com.caldanor.jujutsukaisenzone.technique.config.SkillCombatConfigRegistry;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeLogic;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public final class LimitlessDarkStarSkillGrowth {
    private LimitlessDarkStarSkillGrowth() {
    }

    /** 黑星刮痕伤：配置 base 经 {@link SkillUpgradeLogic#scaleRatio} 成型引导加成。 */
    public static float scratchDamage(@Nullable LivingEntity owner) {
        float base = SkillCombatConfigRegistry.resolveFloat("limitless_dark_star", "scratch_damage", owner);
        return SkillUpgradeLogic.scaleRatio(owner, "limitless", "limitless_dark_star", base);
    }

    /** 黑星区域伤：配置 base 经 {@link SkillUpgradeLogic#scaleRatio} 成型引导加成。 */
    public static float zoneDamage(@Nullable LivingEntity owner) {
        float base = SkillCombatConfigRegistry.resolveFloat("limitless_dark_star", "damage", owner);
        // The scaling call has the same arguments as in scratchDamage, so the two values differ
        // only in their configured base.
        return SkillUpgradeLogic.scaleRatio(owner, "limitless", "limitless_dark_star", base);
    }
}
