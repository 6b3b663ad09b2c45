/*
 * Implements the mahoraga's automatic melee moves, each cast for the owning player. Every move
 * finds the owner's first mahoraga and its combat target, and returns false unless that target is
 * within the move's range. Single-target moves then hit that target. Area moves search a box for
 * living entities other than the owner, the mahoraga and the owner's own shikigami. All damage is
 * martial, and the sword moves pass each hit through MahoragaExtermination, so exterminable
 * targets die outright.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.mahoraga;

import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 魔虛羅的近戰自動招式（武術傷害結算）。
 * <p>每招要求戰鬥目標在指定範圍內，否則不觸發。
 */
public final class MahoragaMeleeAutos {
    private MahoragaMeleeAutos() {}

    /** 下砸：中距離，範圍擊飛。 */
    public static boolean castSlam(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        Mob mahoraga = MahoragaSupport.first(owner);
        LivingEntity target = requireNear(owner, mahoraga, 5.0);
        if (mahoraga == null || target == null) return false;
        ServerLevel level = owner.m_284548_();
        level.m_8767_(ParticleTypes.f_123813_,
                mahoraga.m_20185_(), mahoraga.m_20186_(), mahoraga.m_20189_(),
                4, 1.2, 0.1, 1.2, 0.02);
        // The area is the mahoraga's box grown by (4, 1, 4). Each entity passing the filter takes
        // 0.85 and gets 0.55 added to its upward motion.
        AABB box = mahoraga.m_20191_().m_82377_(4.0, 1.0, 4.0);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && e != owner && e != mahoraga && !TenShadowsSummonLogic.isOwnedBy(e, owner.m_20148_()))) {
            TechniqueDamageSources.deal(living, mahoraga, 0.85F, SkillDamageType.MARTIAL);
            living.m_20256_(living.m_20184_().m_82520_(0, 0.55, 0));
            living.f_19864_ = true;
        }
        // Returns true once the target was in range, even if the box held nobody to hit.
        return true;
    }

    /** 上挑：近距離單點。 */
    public static boolean castLaunch(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        Mob mahoraga = MahoragaSupport.first(owner);
        LivingEntity target = requireNear(owner, mahoraga, 4.0);
        if (mahoraga == null || target == null) return false;
        TechniqueDamageSources.deal(target, mahoraga, 0.65F, SkillDamageType.MARTIAL);
        // Adds 1.15 upward to the target's current motion after the 0.65 hit.
        target.m_20256_(target.m_20184_().m_82520_(0, 1.15, 0));
        target.f_19864_ = true;
        return true;
    }

    /** 投：沿朝向拋飛。 */
    public static boolean castThrow(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        Mob mahoraga = MahoragaSupport.first(owner);
        LivingEntity target = requireNear(owner, mahoraga, 3.5);
        if (mahoraga == null || target == null) return false;
        // The facing is scaled to length 1.8 with 0.55 added upward; for example, facing (1, 0, 0)
        // gives (1.8, 0.55, 0). This vector does not include the target's current motion.
        Vec3 dir = mahoraga.m_20154_().m_82541_().m_82490_(1.8).m_82520_(0, 0.55, 0);
        TechniqueDamageSources.deal(target, mahoraga, 0.75F, SkillDamageType.MARTIAL);
        target.m_20256_(dir);
        target.f_19864_ = true;
        return true;
    }

    /** 拳打：近距離三連打。 */
    public static boolean castPunchCombo(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        Mob mahoraga = MahoragaSupport.first(owner);
        LivingEntity target = requireNear(owner, mahoraga, 3.5);
        if (mahoraga == null || target == null) return false;
        // Three 0.35 hits in the same tick; afterwards 0.4 of the facing is added to the target's
        // motion.
        for (int i = 0; i < 3; i++) {
            TechniqueDamageSources.deal(target, mahoraga, 0.35F, SkillDamageType.MARTIAL);
        }
        target.m_20256_(target.m_20184_().m_82549_(mahoraga.m_20154_().m_82490_(0.4)));
        target.f_19864_ = true;
        return true;
    }

    /** 劍術：前方範圍劍擊，可滅目標即殺。 */
    public static boolean castSwordCombo(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        Mob mahoraga = MahoragaSupport.first(owner);
        LivingEntity target = requireNear(owner, mahoraga, 4.5);
        if (mahoraga == null || target == null) return false;
        ServerLevel level = owner.m_284548_();
        Vec3 look = mahoraga.m_20154_();
        // The box is built from the facing scaled by 3.5 plus a 1.2 margin, so it can hit entities
        // besides the combat target. The move returns true only if something was hit.
        AABB box = mahoraga.m_20191_().m_82369_(look.m_82490_(3.5)).m_82400_(1.2);
        boolean any = false;
        for (LivingEntity living : level.m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && e != owner && e != mahoraga && !TenShadowsSummonLogic.isOwnedBy(e, owner.m_20148_()))) {
            MahoragaExtermination.applySwordHit(mahoraga, living, 0.55F);
            any = true;
        }
        return any;
    }

    /** 轉輪斬：沿朝目標方向的劍氣範圍結算，沿用即殺判定。 */
    public static boolean castWheelSlash(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        Mob mahoraga = MahoragaSupport.first(owner);
        LivingEntity target = requireNear(owner, mahoraga, 6.0);
        if (mahoraga == null || target == null) return false;
        ServerLevel level = owner.m_284548_();
        Vec3 from = mahoraga.m_20182_().m_82520_(0, 1.0, 0);
        Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
        Vec3 dir = to.m_82546_(from);
        double len = dir.m_82553_();
        // A target at the blade origin gives no direction, so the move fails.
        if (len < 1.0E-3) return false;
        dir = dir.m_82541_();
        level.m_8767_(ParticleTypes.f_123766_,
                to.f_82479_, to.f_82480_, to.f_82481_, 6, 0.4, 0.3, 0.4, 0);
        // The box spans from 1.0 above the mahoraga to the target's mid-height point with a 1.0
        // margin; it only preselects candidates.
        AABB box = new AABB(from, to).m_82400_(1.0);
        boolean any = false;
        for (LivingEntity living : level.m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && e != owner && e != mahoraga && !TenShadowsSummonLogic.isOwnedBy(e, owner.m_20148_()))) {
            Vec3 rel = living.m_20182_().m_82520_(0, living.m_20206_() * 0.5, 0).m_82546_(from);
            // A candidate counts only within 7 blocks (49 squared) of the origin and where the
            // cosine to the aim is at least 0.70, about 45.6 degrees off-axis. For example, an
            // entity directly to the side has cosine 0 and is skipped.
            if (rel.m_82556_() > 49.0 || rel.m_82541_().m_82526_(dir) < 0.70) continue;
            MahoragaExtermination.applySwordHit(mahoraga, living, 1.0F);
            any = true;
        }
        return any;
    }

    /** 戰鬥目標須在本體 {@code range} 範圍內。 */
    private static LivingEntity requireNear(ServerPlayer owner, Mob mahoraga, double range) {
        // Null when there is no mahoraga, MahoragaSupport finds no combat target, or the target is
        // out of range; every caller treats null as a reason not to cast.
        if (mahoraga == null) return null;
        LivingEntity target = MahoragaSupport.resolveCombatTarget(owner, mahoraga);
        if (target == null) return null;
        // Squared comparison: range 4.5 accepts a squared distance up to 20.25.
        return mahoraga.m_20280_(target) <= range * range ? target : null;
    }
}
