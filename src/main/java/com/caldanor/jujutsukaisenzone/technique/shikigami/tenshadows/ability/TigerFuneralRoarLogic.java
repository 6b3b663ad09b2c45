/*
 * Makes the owner's first live Tiger Funeral roar: every living entity near it that is not the
 * owner, the tiger or an owned summon is a victim. Hostile victims with at most about 20 max
 * health die outright. Each other victim has a 55% chance of fear, which applies two effects,
 * clears a mob's targeting and knocks it away from the tiger. Automatic casts only fire when some
 * victim is an Enemy or Monster. Player casts always roar, report the kill and fear counts, and
 * return true.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.TenShadowsFieldQuery;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 虎葬 · 咆哮 —— 击杀范围内低阶怪物；其余目标按概率恐惧。
 */
public final class TigerFuneralRoarLogic {

    /**
     * The tiger's bounding box is grown by 10 blocks on each side, so the area is a box, not a
     * sphere.
     */
    private static final double RADIUS = 10.0;
    private static final float LOW_TIER_MAX_HEALTH = 20.0F;
    /**
     * Rolled separately for each victim that is not low tier.
     */
    private static final float FEAR_CHANCE = 0.55F;
    /**
     * 60 ticks, which is 3 seconds.
     */
    private static final int FEAR_TICKS = 60;

    private TigerFuneralRoarLogic() {
    }

    public static boolean cast(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        List<Mob> tigers = TenShadowsFieldQuery.aliveMobs(owner, TenShadowsShikigami.TIGER_FUNERAL);
        if (tigers.isEmpty()) {
            return false;
        }
        Mob tiger = tigers.get(0);
        ServerLevel level = owner.m_284548_();
        AABB box = tiger.m_20191_().m_82400_(RADIUS);
        // Passive animals and other players count as victims as well; only the owner, the tiger
        // and the owner's summons are excluded.
        List<LivingEntity> victims = level.m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && e != owner && e != tiger
                        && !TenShadowsSummonLogic.isOwnedBy(e, owner.m_20148_()));
        // Automatic casts stop here when nobody is in range; player casts go on to roar even with
        // no victims.
        if (source == ShikigamiAbilitySource.AUTO && victims.isEmpty()) {
            return false;
        }
        if (source == ShikigamiAbilitySource.AUTO) {
            boolean hasThreat = false;
            for (LivingEntity v : victims) {
                if (v instanceof Enemy || v instanceof Monster || isLowTier(v)) {
                    hasThreat = true;
                    break;
                }
            }
            if (!hasThreat) {
                return false;
            }
        }
        level.m_5594_(null, tiger.m_20183_(), SoundEvents.f_12363_, SoundSource.NEUTRAL, 1.2F, 0.85F);
        level.m_8767_(ParticleTypes.f_235902_, tiger.m_20185_(), tiger.m_20186_() + 1.0, tiger.m_20189_(),
                1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(ParticleTypes.f_123796_, tiger.m_20185_(), tiger.m_20186_() + 0.8, tiger.m_20189_(),
                28, 2.5, 0.6, 2.5, 0.05);
        int killed = 0;
        int feared = 0;
        // A low-tier victim is killed and skips the fear roll; any other victim is feared when a
        // float in [0, 1) falls below 0.55.
        for (LivingEntity victim : victims) {
            if (isLowTier(victim)) {
                victim.m_6074_();
                killed++;
                continue;
            }
            if (owner.m_217043_().m_188501_() < FEAR_CHANCE) {
                applyFear(tiger, victim);
                feared++;
            }
        }
        if (source == ShikigamiAbilitySource.PLAYER) {
            owner.m_5661_(
                    Component.m_237113_("虎葬 · 咆哮（歼 " + killed + " / 惧 " + feared + "）").m_130940_(ChatFormatting.GOLD), true);
        }
        // Automatic casts succeed only if something was killed or feared; player casts always
        // report success.
        return killed > 0 || feared > 0 || source == ShikigamiAbilitySource.PLAYER;
    }

    /**
     * Only an Enemy or a Monster can be low tier. A max health of 20 qualifies, and 24 does not.
     */
    private static boolean isLowTier(LivingEntity entity) {
        if (!(entity instanceof Enemy) && !(entity instanceof Monster)) {
            return false;
        }
        return entity.m_21233_() <= 20.01F;
    }

    private static void applyFear(Mob tiger, LivingEntity victim) {
        // Slowness at amplifier 1 and a second effect at amplifier 0, both lasting 60 ticks.
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, FEAR_TICKS, 1, false, true, true));
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, FEAR_TICKS, 0, false, true, true));
        // For mob victims, both targeting references are set to null, so an attacking mob drops
        // its target.
        if (victim instanceof Mob mob) {
            mob.m_6710_(null);
            mob.m_6703_(null);
        }
        // The push points from the tiger to the victim. When the two nearly share a position
        // (squared length < 1e-4), the tiger's look direction is used, so a zero vector is never
        // normalized.
        Vec3 away = victim.m_20182_().m_82546_(tiger.m_20182_());
        if (away.m_82556_() < 1.0E-4) {
            away = tiger.m_20154_();
        }
        // The push is normalized, scaled to 1.1 and lifted by 0.25; the flag that follows makes
        // the new velocity get sent to clients.
        victim.m_20256_(away.m_82541_().m_82490_(1.1).m_82520_(0.0, 0.25, 0.0));
        victim.f_19864_ = true;
    }
}
