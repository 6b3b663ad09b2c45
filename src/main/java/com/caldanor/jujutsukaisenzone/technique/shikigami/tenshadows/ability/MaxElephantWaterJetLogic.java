/*
 * Fires a water jet from the player's first Max Elephant at a focus entity: a line of particles
 * from about head height to the middle of the focus's body, plus an immediate damage call typed as
 * technique. The focus is the elephant's live attack target, unless that target is one of the
 * owner's summons. AUTO casts also need the target within 14 blocks. PLAYER casts without such a
 * target fall back to the owner's crosshair, up to 28 blocks away. Only PLAYER casts send status
 * messages, including the "no target" failure message.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsRitualLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class MaxElephantWaterJetLogic {

    private static final double AUTO_RANGE = 14.0D;

    private MaxElephantWaterJetLogic() {
    }

    public static boolean cast(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        Mob elephant = MaxElephantSupport.first(owner);
        if (elephant == null) {
            return false;
        }
        LivingEntity focus = resolveFocus(owner, elephant, source);
        if (focus == null) {
            if (source == ShikigamiAbilitySource.PLAYER) {
                owner.m_5661_(Component.m_237113_("满象 · 水柱：没有目标").m_130940_(ChatFormatting.GRAY), true);
            }
            return false;
        }
        ServerLevel level = owner.m_284548_();
        Vec3 from = elephant.m_20182_().m_82520_(0.0D, 1.6D, 0.0D);
        Vec3 to = focus.m_20182_().m_82520_(0.0D, focus.m_20206_() * 0.5D, 0.0D);
        sprayParticles(level, from, to);
        TechniqueDamageSources.deal(focus, elephant, 0.6F, SkillDamageType.TECHNIQUE);
        if (source == ShikigamiAbilitySource.PLAYER) {
            owner.m_5661_(Component.m_237113_("满象 · 水柱").m_130940_(ChatFormatting.AQUA), true);
        }
        return true;
    }

    private static LivingEntity resolveFocus(ServerPlayer owner, Mob elephant, ShikigamiAbilitySource source) {
        LivingEntity target = elephant.m_5448_();
        if (target != null && target.m_6084_() && !TenShadowsSummonLogic.isOwnedBy(target, owner.m_20148_())) {
            // Squared-distance check, so the 14-block limit is compared as 196.
            if (source == ShikigamiAbilitySource.AUTO && elephant.m_20280_(target) > AUTO_RANGE * AUTO_RANGE) {
                return null;
            }
            return target;
        }
        if (source == ShikigamiAbilitySource.AUTO) {
            return null;
        }
        // The crosshair fallback also requires the elephant to be owned by this player, otherwise
        // there is no focus.
        return TenShadowsSummonLogic.isOwnedBy(elephant, owner.m_20148_())
                ? TenShadowsRitualLogic.resolveCrosshairLiving(owner, 28.0D)
                : null;
    }

    private static void sprayParticles(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 delta = to.m_82546_(from);
        double len = delta.m_82553_();
        // A near-zero line has nothing to draw, and the damage in cast still happens.
        if (len < 0.001D) {
            return;
        }
        // Five particle points per block, with a minimum of 12: a 1-block jet still gets 12
        // points, and a 10-block jet gets 50.
        int count = Math.max(12, (int) (len * 5.0D));
        Vec3 step = delta.m_82490_(1.0D / count);
        Vec3 pos = from;
        // Points start at from and advance by equal steps, stopping one step short of to.
        for (int i = 0; i < count; i++) {
            level.m_8767_(ParticleTypes.f_123769_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 0.05D, 0.05D, 0.05D, 0.0D);
            level.m_8767_(ParticleTypes.f_123804_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            pos = pos.m_82549_(step);
        }
    }
}
