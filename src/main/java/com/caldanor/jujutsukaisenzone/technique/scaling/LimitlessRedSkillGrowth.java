/*
 * Returns the limitless_red explosion power and knockback radius for an owner straight from the
 * combat config, with no rank-based scaling.
 */
package com.caldanor.jujutsukaisenzone.technique.scaling;

import com.caldanor.jujutsukaisenzone.technique.config.SkillCombatConfigRegistry;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public final class LimitlessRedSkillGrowth {
    private LimitlessRedSkillGrowth() {
    }

    /** 赫爆炸威力直接取配置值，不吃成型引导。 */
    public static float explosionPower(@Nullable LivingEntity owner) {
        return SkillCombatConfigRegistry.resolveFloat("limitless_red", "explosion_power", owner);
    }

    /** 赫击退半径直接取配置值，不吃成型引导。 */
    public static double knockbackRadius(@Nullable LivingEntity owner) {
        // Uses the double lookup because the radius is returned as a double.
        return SkillCombatConfigRegistry.resolveDouble("limitless_red", "knockback_radius", owner);
    }
}
