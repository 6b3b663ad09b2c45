/*
 * Removes one harmful effect, chosen at random across every harmful effect on the owner's side,
 * and shows particles at the entity that was cleansed. It reuses firstDeer and collectAllies from
 * RoundDeerPositiveEnergyLogic, so the pool is the deer, the owner if alive and the other live
 * owned mobs. The cast returns false without a deer or without any harmful effect, and the source
 * is not checked.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * 圆润鹿 · 中和 —— 移除己方一个随机负面效果。
 */
public final class RoundDeerNeutralizeLogic {

    private RoundDeerNeutralizeLogic() {
    }

    public static boolean cast(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        Mob deer = RoundDeerPositiveEnergyLogic.firstDeer(owner);
        if (deer == null) {
            return false;
        }
        List<LivingEntity> allies = RoundDeerPositiveEnergyLogic.collectAllies(owner, deer);
        // Each harmful effect gets its own entry, so allies with more debuffs are likelier picks;
        // if A has 2 and B has 1, A is chosen 2 times in 3.
        List<DebuffEntry> debuffs = new ArrayList<>();
        for (LivingEntity ally : allies) {
            for (MobEffectInstance instance : ally.m_21220_()) {
                MobEffect effect = instance.m_19544_();
                if (effect.m_19483_() == MobEffectCategory.HARMFUL) {
                    debuffs.add(new DebuffEntry(ally, effect));
                }
            }
        }
        if (debuffs.isEmpty()) {
            return false;
        }
        // The random index is in 0..size-1, and only that one effect is removed.
        DebuffEntry pick = debuffs.get(owner.m_217043_().m_188503_(debuffs.size()));
        pick.entity.m_21195_(pick.effect);
        // Particles go at 0.7 of the entity's height and need a ServerLevel.
        if (owner.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123810_, pick.entity.m_20185_(),
                    pick.entity.m_20186_() + pick.entity.m_20206_() * 0.7, pick.entity.m_20189_(),
                    8, 0.3, 0.35, 0.3, 0.02);
        }
        return true;
    }

    private record DebuffEntry(LivingEntity entity, MobEffect effect) {
    }
}
