/*
 * Drives the Great Serpent ambush started by GreatSerpentAmbushLogic. Each tickMob call moves the
 * stored burrow countdown one step. When it reaches zero, the serpent is teleported to its stored
 * target if that target is alive, its normal state is restored, and it strikes. The strike flag in
 * persistent data is set only for the span of that strike and removed in a finally block.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** 大蛇·突袭的潜地计时与现身收尾。 */
public final class GreatSerpentAmbushTicker {
    private static final int CONTROL_TICKS = 60;

    private GreatSerpentAmbushTicker() {}

    public static void tickMob(Mob mob) {
        // Only the server level is handled, since the UUID lookup and teleport need ServerLevel.
        if (mob.m_9236_().f_46443_ || !(mob.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (!GreatSerpentAmbushLogic.isGreatSerpent(mob)) {
            return;
        }
        int remain = mob.getPersistentData().m_128451_(GreatSerpentAmbushLogic.TAG_AMBUSH_TICKS);
        if (remain <= 0) {
            return;
        }
        remain--;
        mob.getPersistentData().m_128405_(GreatSerpentAmbushLogic.TAG_AMBUSH_TICKS, remain);
        // Reapplied on each burrow tick, keeping the serpent hidden and motionless until it
        // surfaces.
        mob.m_6842_(true);
        mob.m_21573_().m_26573_();
        mob.m_20256_(Vec3.f_82478_);
        // With the 14-tick start, calls 1 to 13 stop here, and the 14th call, reaching 0, surfaces
        // the serpent.
        if (remain > 0) {
            return;
        }
        if (!mob.getPersistentData().m_128403_(GreatSerpentAmbushLogic.TAG_AMBUSH_TARGET)) {
            finishBurrowState(mob);
            return;
        }
        UUID targetId = mob.getPersistentData().m_128342_(GreatSerpentAmbushLogic.TAG_AMBUSH_TARGET);
        // The target key is removed before the lookup, so a failed lookup still ends the ambush.
        mob.getPersistentData().m_128473_(GreatSerpentAmbushLogic.TAG_AMBUSH_TARGET);
        Entity entity = level.m_8791_(targetId);
        if (entity instanceof LivingEntity target && target.m_6084_()) {
            Vec3 emerge = findEmergePos(level, target);
            emergeFx(level, emerge);
            mob.m_6021_(emerge.f_82479_, emerge.f_82480_, emerge.f_82481_);
            // Normal state is restored before the strike, so the serpent is visible and no longer
            // passes through blocks when it hits.
            finishBurrowState(mob);
            // 仅在这次现身攻击期间放行大蛇的伤害
            mob.getPersistentData().m_128379_(GreatSerpentAmbushLogic.TAG_ALLOW_STRIKE, true);
            try {
                TechniqueDamageSources.deal(target, mob, 0.8F, SkillDamageType.MARTIAL);
                // All three effects last 60 ticks, with amplifiers 4, 1 and 0.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, CONTROL_TICKS, 4, false, true, true));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, CONTROL_TICKS, 1, false, true, true));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, CONTROL_TICKS, 0, false, true, true));
            } finally {
                // Removed in finally so the flag cannot stay set if dealing damage or applying an
                // effect throws.
                mob.getPersistentData().m_128473_(GreatSerpentAmbushLogic.TAG_ALLOW_STRIKE);
            }
            // The struck target becomes the serpent's attack target.
            mob.m_6710_(target);
        } else {
            // Without a living target the serpent resurfaces above the spot it sank into.
            mob.m_6021_(mob.m_20185_(), mob.m_20186_() + 1.2D, mob.m_20189_());
            finishBurrowState(mob);
        }
    }

    /**
     * The position uses the target's exact x and z, and for y the whole-block height of the block
     * the target's feet are in; for example, a target at y 64.7 gives an emerge height of 64.0.
     */
    private static Vec3 findEmergePos(ServerLevel level, LivingEntity target) {
        BlockPos feet = target.m_20183_();
        double x = target.m_20185_();
        double z = target.m_20189_();
        double y = feet.m_123342_();
        BlockPos ground = feet.m_7495_();
        if (!level.m_8055_(ground).m_60795_()) {
            y = ground.m_123342_() + 1.0D;
        }
        return new Vec3(x, y, z);
    }

    private static void emergeFx(ServerLevel level, Vec3 pos) {
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50493_.m_49966_()),
                pos.f_82479_, pos.f_82480_ + 0.2D, pos.f_82481_, 40, 0.55D, 0.35D, 0.55D, 0.12D);
        level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 0.4D, pos.f_82481_, 12, 0.4D, 0.2D, 0.4D, 0.03D);
        level.m_8767_(ParticleTypes.f_123797_, pos.f_82479_, pos.f_82480_ + 0.6D, pos.f_82481_, 16, 0.35D, 0.4D, 0.35D, 0.15D);
    }

    private static void finishBurrowState(Mob mob) {
        // Removing the ticks key makes isAmbushing false, which lets the next cast start.
        mob.getPersistentData().m_128473_(GreatSerpentAmbushLogic.TAG_AMBUSH_TICKS);
        mob.m_6842_(false);
        mob.m_20242_(false);
        mob.f_19794_ = false;
        if (TenShadowsSummonLogic.isFriendlyOwned(mob)) {
            mob.m_20340_(true);
        }
    }
}
