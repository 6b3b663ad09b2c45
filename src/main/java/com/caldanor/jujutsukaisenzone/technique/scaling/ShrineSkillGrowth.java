/*
 * Scales the damage of three shrine skills: shrine_kai, shrine_kai_flyobj and shrine_hachi. Each
 * reads its own configured damage base and runs it through SkillUpgradeLogic.scaleRatio under the
 * shrine technique key.
 */
package com.caldanor.jujutsukaisenzone.technique.scaling;

import com.caldanor.jujutsukaisenzone.technique.config.SkillCombatConfigRegistry;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeLogic;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public final class ShrineSkillGrowth {
    private ShrineSkillGrowth() {
    }

    /** 解倍率：配置 base 经 {@link SkillUpgradeLogic#scaleRatio} 成型引导加成。 */
    public static float kaiColumnDamage(@Nullable LivingEntity owner) {
        float base = SkillCombatConfigRegistry.resolveFloat("shrine_kai", "damage", owner);
        return SkillUpgradeLogic.scaleRatio(owner, "shrine", "shrine_kai", base);
    }

    /**
     * Follows the same pattern as kaiColumnDamage, but the flyobj variant has its own config entry
     * and skill key, so it can be tuned on its own.
     */
    public static float kaiFlyobjColumnDamage(@Nullable LivingEntity owner) {
        float base = SkillCombatConfigRegistry.resolveFloat("shrine_kai_flyobj", "damage", owner);
        return SkillUpgradeLogic.scaleRatio(owner, "shrine", "shrine_kai_flyobj", base);
    }

    public static float hachiDamage(@Nullable LivingEntity owner) {
        float base = SkillCombatConfigRegistry.resolveFloat("shrine_hachi", "damage", owner);
        return SkillUpgradeLogic.scaleRatio(owner, "shrine", "shrine_hachi", base);
    }
}
