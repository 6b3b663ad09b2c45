/*
 * Lets the owner's first toad seize the toad's own current target. If the target is valid, between
 * 2.5 and 12 blocks from the toad, and not one of the owner's shikigami, the toad draws a particle
 * tongue to it, applies two 60-tick effects, deals a small technique hit, and yanks it toward
 * itself. Any failed check returns false before anything happens.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class ToadRestrainLogic {
    private static final double MIN_RANGE = 2.5;
    private static final double MAX_RANGE = 12.0;
    private static final int CONTROL_TICKS = 60;

    private ToadRestrainLogic() {}

    public static boolean cast(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        Mob toad = ToadSupport.firstToad(owner);
        if (toad == null) {
            return false;
        }
        LivingEntity target = toad.m_5448_();
        // The target comes from the toad via m_5448_; targets owned by the caster are refused.
        if (target == null || !target.m_6084_() || TenShadowsSummonLogic.isOwnedBy(target, owner.m_20148_())) {
            return false;
        }
        double distSq = toad.m_20280_(target);
        // Squared bounds run from 6.25 to 144, inclusive at both ends.
        if (distSq < MIN_RANGE * MIN_RANGE || distSq > MAX_RANGE * MAX_RANGE) {
            return false;
        }
        ServerLevel level = owner.m_284548_();
        tongueParticles(level, toad.m_20182_().m_82520_(0, 0.4, 0), target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0));
        // Both effects last CONTROL_TICKS, the first at amplifier 4 and the second at 0.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, CONTROL_TICKS, 4, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, CONTROL_TICKS, 0, false, true, true));
        // Damage is attributed to the toad, at a skill ratio of 0.20.
        TechniqueDamageSources.deal(target, toad, 0.20F, SkillDamageType.TECHNIQUE);
        Vec3 pull = toad.m_20182_().m_82546_(target.m_20182_());
        // When the two positions nearly coincide there is no direction to normalize, so the pull
        // is skipped. Otherwise, 0.55 toward the toad is added to the target's existing motion.
        if (pull.m_82556_() > 1.0E-4) {
            target.m_20256_(target.m_20184_().m_82549_(pull.m_82541_().m_82490_(0.55)));
            target.f_19864_ = true;
        }
        return true;
    }

    private static void tongueParticles(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 delta = to.m_82546_(from);
        double len = delta.m_82553_();
        if (len < 1.0E-3) {
            return;
        }
        // Same dotted line as the pull's, but with at least 8 particles; for example, len 3 gives
        // 12 particles 0.25 apart.
        Vec3 step = delta.m_82490_(1.0 / Math.max(8, (int) (len * 4)));
        Vec3 pos = from;
        int count = Math.max(8, (int) (len * 4));
        for (int i = 0; i < count; i++) {
            level.m_8767_(ParticleTypes.f_123753_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.02, 0.02, 0.02, 0);
            pos = pos.m_82549_(step);
        }
    }
}
