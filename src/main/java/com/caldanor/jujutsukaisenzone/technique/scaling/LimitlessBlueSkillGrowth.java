/*
 * Resolves per-owner combat numbers for the limitless_blue skill. Hit damage is the configured
 * base passed through SkillUpgradeLogic.scaleRatio under the limitless technique key, while the
 * pull radius comes straight from config.
 */
package com.caldanor.jujutsukaisenzone.technique.scaling;

import com.caldanor.jujutsukaisenzone.technique.config.SkillCombatConfigRegistry;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeLogic;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public final class LimitlessBlueSkillGrowth {
    private LimitlessBlueSkillGrowth() {
    }

    /** 蒼命中倍率：配置 base 经 {@link SkillUpgradeLogic#scaleRatio} 成型引导加成。 */
    public static float damage(@Nullable LivingEntity owner) {
        // The nullable owner is passed unchanged to both the config lookup and the scaling call.
        float base = SkillCombatConfigRegistry.resolveFloat("limitless_blue", "damage", owner);
        return SkillUpgradeLogic.scaleRatio(owner, "limitless", "limitless_blue", base);
    }

    /** 蓝索敌半径直接取配置值，不吃成型引导加成。 */
    public static double pullRadius(@Nullable LivingEntity owner) {
        return SkillCombatConfigRegistry.resolveDouble("limitless_blue", "pull_radius", owner);
    }
}
