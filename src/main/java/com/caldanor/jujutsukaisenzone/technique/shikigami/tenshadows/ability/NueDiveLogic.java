/*
 * Makes the owner's first living Nue dive at its current attack target when the Nue is well above
 * it. The checks run in order and stop at the first failure: a Nue is on the field, the owner is
 * not riding it, the target is alive, the squared distance is within the range band, and the Nue
 * is high enough. If every check passes, the Nue gets a fixed-speed velocity aimed down at the
 * target. It then either deals damage at once or stores the target and a tick count in its
 * persistent data. The method returns true only when the dive actually starts.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.TenShadowsFieldQuery;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** 鵺 · 俯冲：目标在下方时自上而下俯冲（垂直速度向下），近身时造成 0.6 倍体术伤害 */
public final class NueDiveLogic {
    /**
     * Minimum vertical gap in blocks between the Nue's Y and the target's Y; for example, a Nue at
     * Y 70 over a target at Y 67 has a gap of 3.0 and is rejected.
     */
    private static final double MIN_HEIGHT_ABOVE = 3.5D;
    private static final double MAX_RANGE = 16.0D;
    /**
     * Both range bounds are compared squared, so the squared distance must lie between 16 and 256;
     * a target 3.9 blocks away (about 15.2) or 16.1 blocks away (about 259.2) fails.
     */
    private static final double MIN_RANGE = 4.0D;

    private NueDiveLogic() {
    }

    public static boolean cast(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        List<Mob> nues = TenShadowsFieldQuery.aliveMobs(owner, TenShadowsShikigami.NUE);
        if (nues.isEmpty()) {
            return false;
        }

        Mob nue = nues.get(0);
        // The dive is refused while the owner rides this Nue, because the velocity set below would
        // also throw the rider.
        if (owner.m_20202_() == nue) {
            return false;
        }

        LivingEntity target = nue.m_5448_();
        if (target == null || !target.m_6084_()) {
            return false;
        }

        double distSq = nue.m_20280_(target);
        if (distSq < MIN_RANGE * MIN_RANGE || distSq > MAX_RANGE * MAX_RANGE) {
            return false;
        }

        double heightAbove = nue.m_20186_() - target.m_20186_();
        if (heightAbove < MIN_HEIGHT_ABOVE) {
            return false;
        }

        // Aims 0.2 above the target's position; a near-zero offset cannot be normalized into a
        // direction, so the cast aborts.
        Vec3 delta = target.m_20182_().m_82520_(0.0D, 0.2D, 0.0D).m_82546_(nue.m_20182_());
        if (delta.m_82556_() < 0.0001D) {
            return false;
        }

        // Speed is a fixed 1.55 along the aim, but the vertical part is capped at -0.35 so the Nue
        // always moves downward at least that fast; an aim with y of -0.1 becomes -0.35.
        Vec3 dive = delta.m_82541_().m_82490_(1.55D);
        nue.m_20334_(dive.f_82479_, Math.min(dive.f_82480_, -0.35D), dive.f_82481_);
        // Marks the entity's motion as changed so the new velocity is pushed to clients this tick.
        nue.f_19864_ = true;

        ServerLevel level = owner.m_284548_();
        level.m_8767_(
                ParticleTypes.f_123796_,
                nue.m_20185_(),
                nue.m_20186_(),
                nue.m_20189_(),
                10,
                0.3D,
                0.2D,
                0.3D,
                0.02D
        );

        // Close enough: hit now; otherwise remember the target so the hit lands later in the dive
        if (nue.m_20280_(target) <= 9.0D) {
            // 9.0 is a squared distance, so this branch means within 3 blocks; the hit uses a 0.6
            // multiplier of martial damage with the Nue as the source.
            TechniqueDamageSources.deal(target, nue, 0.6F, SkillDamageType.MARTIAL);
        } else {
            // Stores the target's UUID and a 12-tick count under dive keys in the Nue's persistent
            // data; nothing in this class reads them back.
            nue.getPersistentData().m_128362_("jujutsukaisenzone_nue_dive_target", target.m_20148_());
            nue.getPersistentData().m_128405_("jujutsukaisenzone_nue_dive_ticks", 12);
        }
        return true;
    }
}
