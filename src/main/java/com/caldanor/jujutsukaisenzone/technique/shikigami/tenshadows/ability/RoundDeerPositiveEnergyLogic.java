/*
 * Heals the Round Deer, the owner if alive and every other live owned mob by 6 health each. The
 * heal only happens if at least one of them is missing more than half a point. firstDeer and
 * collectAllies are package-visible and are shared with RoundDeerNeutralizeLogic. The source
 * argument is ignored.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.TenShadowsFieldQuery;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * 圆润鹿 · 正能量 —— 为己方（含召唤兽）恢复生命。
 */
public final class RoundDeerPositiveEnergyLogic {

    private static final float HEAL_AMOUNT = 6.0F;
    /**
     * An ally counts as hurt only when health + 0.5 < max health; 19.6 of 20 is not hurt, 19.4 of
     * 20 is.
     */
    private static final float MISSING_HP_THRESHOLD = 0.5F;

    private RoundDeerPositiveEnergyLogic() {
    }

    public static boolean cast(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        Mob deer = firstDeer(owner);
        if (deer == null) {
            return false;
        }
        List<LivingEntity> allies = collectAllies(owner, deer);
        boolean anyHurt = false;
        for (LivingEntity ally : allies) {
            if (ally.m_21223_() + MISSING_HP_THRESHOLD < ally.m_21233_()) {
                anyHurt = true;
                break;
            }
        }
        // When nobody qualifies, the cast returns false and heals no one.
        if (!anyHurt) {
            return false;
        }
        ServerLevel level = owner.m_284548_();
        for (LivingEntity ally : allies) {
            float before = ally.m_21223_();
            // Once the check passes, every ally is healed, including those at full health;
            // particles appear only where health actually rose.
            ally.m_5634_(HEAL_AMOUNT);
            if (ally.m_21223_() > before) {
                level.m_8767_(ParticleTypes.f_123750_, ally.m_20185_(), ally.m_20186_() + ally.m_20206_() * 0.6,
                        ally.m_20189_(), 3, 0.25, 0.2, 0.25, 0.0);
            }
        }
        return true;
    }

    /**
     * Returns the first entry from aliveMobs, or null when no deer is out.
     */
    static Mob firstDeer(ServerPlayer owner) {
        List<Mob> list = TenShadowsFieldQuery.aliveMobs(owner, TenShadowsShikigami.ROUND_DEER);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The deer comes first and is not re-checked for being alive, since it came from aliveMobs.
     * The owner is added only if alive. Owned mobs are compared by identity so that the deer is
     * not added twice.
     */
    static List<LivingEntity> collectAllies(ServerPlayer owner, Mob deer) {
        List<LivingEntity> allies = new ArrayList<>();
        allies.add(deer);
        if (owner.m_6084_()) {
            allies.add(owner);
        }
        for (Mob mob : TenShadowsFieldQuery.allOwnedMobs(owner)) {
            if (mob != deer && mob.m_6084_()) {
                allies.add(mob);
            }
        }
        return allies;
    }
}
