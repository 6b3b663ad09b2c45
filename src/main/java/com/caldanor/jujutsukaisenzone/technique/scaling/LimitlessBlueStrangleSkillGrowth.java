/*
 * Computes the limitless_blue_strangle damage multiplier for an owner by reading its configured
 * base and scaling it through SkillUpgradeLogic.scaleRatio.
 */
package com.caldanor.jujutsukaisenzone.technique.scaling;

import com.caldanor.jujutsukaisenzone.technique.config.SkillCombatConfigRegistry;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeLogic;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public final class LimitlessBlueStrangleSkillGrowth {
    private LimitlessBlueStrangleSkillGrowth() {
    }

    /** 蓝勒伤害倍率：配置 base 经 {@link SkillUpgradeLogic#scaleRatio} 成型引导加成。 */
    public static float damage(@Nullable LivingEntity owner) {
        float base = SkillCombatConfigRegistry.resolveFloat("limitless_blue_strangle", "damage", owner);
        // Uses the same limitless technique key as the other limitless skills; only the skill key
        // differs.
        return SkillUpgradeLogic.scaleRatio(owner, "limitless", "limitless_blue_strangle", base);
    }
}
