/*
 * Makes each of the owner's living Divine Dogs bite its own current target when that target is
 * alive and within 2.75 blocks, skipping dogs that are eating; the cast counts as done if at least
 * one dog bit.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.entity.JadeDogEntity;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.TenShadowsFieldQuery;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * 玉犬·撕咬：对近身范围内的目标造成伤害。
 */
public final class DivineDogsBiteLogic {
    private static final double RANGE = 2.75D;

    private DivineDogsBiteLogic() {}

    public static boolean cast(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        List<Mob> dogs = TenShadowsFieldQuery.aliveMobs(owner, TenShadowsShikigami.DIVINE_DOGS);
        boolean any = false;
        for (Mob dog : dogs) {
            LivingEntity target = dog.m_5448_();
            // Distances are compared squared: 2.75 × 2.75 = 7.5625, so a target at 2.7 blocks
            // (7.29) is bitten and one at 2.8 blocks (7.84) is not.
            if (target == null || !target.m_6084_() || dog.m_20280_(target) > RANGE * RANGE) {
                continue;
            }
            if (dog instanceof JadeDogEntity jadeDog && jadeDog.isEating()) {
                continue;
            }
            TechniqueDamageSources.deal(target, dog, 0.35F, SkillDamageType.MARTIAL);
            if (dog instanceof JadeDogEntity jadeDog) {
                jadeDog.playBiteAnimation();
            }
            any = true;
        }
        // False when the owner has no dogs or when none of them qualified.
        return any;
    }
}
