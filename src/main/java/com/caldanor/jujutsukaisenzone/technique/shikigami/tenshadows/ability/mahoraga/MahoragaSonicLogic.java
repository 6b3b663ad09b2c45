/*
 * Casts a cone-shaped sonic blast from the owner's first living Mahoraga. It aims at the combat
 * target if there is one, otherwise along the mob's look vector. It plays a sound and one
 * particle, then damages and knocks back living entities within 12 blocks inside that cone,
 * skipping the owner, the mob itself and the owner's summons. AUTO casts fail with no target, on a
 * missed 8% roll, or when nothing is hit. PLAYER casts succeed whenever a non-riding Mahoraga
 * exists and show an action-bar label.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.mahoraga;

import com.caldanor.jujutsukaisenzone.entity.MahoragaEntity;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 魔虚罗扇形声波冲击：范围 12 格，击退并造成术式伤害。 */
public final class MahoragaSonicLogic {

    private static final double RANGE = 12.0;
    /**
     * The AUTO roll draws a float in [0,1) and proceeds only when it is below 0.08.
     */
    private static final float AUTO_CAST_CHANCE = 0.08F;

    private MahoragaSonicLogic() {
    }

    public static boolean cast(
            ServerPlayer owner,
            ShikigamiAbility ability,
            ShikigamiAbilitySource source
    ) {
        Mob mahoraga = MahoragaSupport.first(owner);
        if (mahoraga == null) {
            return false;
        }
        // A Mahoraga in ride mode never casts, whatever the source.
        if (mahoraga instanceof MahoragaEntity mahoragaEntity && mahoragaEntity.isRideMode()) {
            return false;
        }
        LivingEntity focus = MahoragaSupport.resolveCombatTarget(owner, mahoraga);
        if (focus == null && source == ShikigamiAbilitySource.AUTO) {
            return false;
        }
        if (source == ShikigamiAbilitySource.AUTO
                && mahoraga.m_217043_().m_188501_() >= AUTO_CAST_CHANCE) {
            return false;
        }

        // The origin is 1.2 blocks above the mob's feet, and the aim point is the focus's
        // mid-height, so look is a unit vector from the origin to the target's body centre.
        Vec3 origin = mahoraga.m_20182_().m_82520_(0.0, 1.2, 0.0);
        Vec3 look = focus != null
                ? focus.m_20182_().m_82520_(0.0, focus.m_20206_() * 0.5, 0.0).m_82546_(origin).m_82541_()
                : mahoraga.m_20154_();
        ServerLevel level = owner.m_284548_();

        level.m_5594_(null, mahoraga.m_20183_(), SoundEvents.f_215771_, SoundSource.HOSTILE, 1.4F, 1.0F);
        level.m_8767_(ParticleTypes.f_235902_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);

        // The box grown by 12 is only a coarse filter, because its corners reach farther than 12;
        // the exact spherical distance is checked per entity below.
        AABB box = mahoraga.m_20191_().m_82400_(RANGE);
        int hit = 0;
        for (LivingEntity living : level.m_6443_(LivingEntity.class, box,
                entity -> entity.m_6084_()
                        && entity != owner
                        && entity != mahoraga
                        && !TenShadowsSummonLogic.isOwnedBy(entity, owner.m_20148_()))) {
            Vec3 to = living.m_20182_().m_82520_(0.0, living.m_20206_() * 0.5, 0.0).m_82546_(origin);
            double dist = to.m_82553_();
            // This drops entities more than 12 blocks from the origin, and ones almost exactly at
            // it, whose direction could not be normalised meaningfully.
            if (dist > RANGE || dist < 0.001) {
                continue;
            }
            // The dot product of two unit vectors is the cosine of the angle between them. The
            // 0.55 cut keeps targets within about 56.6 degrees of the aim; a target dead ahead
            // scores 1.0.
            if (to.m_82541_().m_82526_(look) < 0.55) {
                continue;
            }
            TechniqueDamageSources.deal(living, mahoraga, 1.0F, SkillDamageType.TECHNIQUE);
            // Knockback pushes away from the origin at speed 1.35, with 0.35 added upward; the
            // flag on the next line makes the new velocity reach clients.
            living.m_20256_(to.m_82541_().m_82490_(1.35).m_82520_(0.0, 0.35, 0.0));
            living.f_19864_ = true;
            hit++;
        }

        // An AUTO cast that hit nothing reports failure, although its sound and particle have
        // already played.
        if (hit <= 0 && source == ShikigamiAbilitySource.AUTO) {
            return false;
        }
        if (source == ShikigamiAbilitySource.PLAYER) {
            owner.m_5661_(Component.m_237113_("魔虚罗 · 声波").m_130940_(ChatFormatting.DARK_AQUA), true);
        }
        return true;
    }
}
