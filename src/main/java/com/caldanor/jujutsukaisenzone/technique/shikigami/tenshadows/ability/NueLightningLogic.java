/*
 * Calls lightning down on a focus chosen for the owner's first living Nue, then damages and
 * debuffs the living entities in a box around that spot. resolveFocus picks the focus in one of
 * two ways: automatic casts use only the Nue's own target within a range, while player casts also
 * fall back to findNearestHostile. strikeVisual spawns the bolt entity for the effect; the damage
 * comes from the loop in cast. Only PLAYER-sourced casts send messages to the owner. A cast counts
 * as successful only if at least one entity was hit.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.registry.ModEffects;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.TenShadowsFieldQuery;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 鵺 · 雷击：在目标处落雷，对周围范围内的生物造成术式伤害并施加感电与脆弱 */
public final class NueLightningLogic {
    /**
     * Automatic casts fire only when the Nue's target is within this distance, compared squared
     * against 144.
     */
    private static final double AUTO_RANGE = 12.0D;
    /**
     * Half-size of an axis-aligned cube, so the area is 9×9×9 around the focus, not a sphere; a
     * mob 4.4 blocks off on both X and Z (about 6.2 diagonally) is still hit.
     */
    private static final double AOE_RADIUS = 4.5D;
    /**
     * Applies to both debuffs: 100 ticks, or five seconds at the standard 20 ticks per second.
     */
    private static final int DEBUFF_TICKS = 100;

    private NueLightningLogic() {
    }

    public static boolean cast(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        List<Mob> nues = TenShadowsFieldQuery.aliveMobs(owner, TenShadowsShikigami.NUE);
        if (nues.isEmpty()) {
            return false;
        }
        Mob nue = nues.get(0);
        // Lightning is refused while the owner is mounted on this Nue.
        if (isOwnerRiding(owner, nue)) {
            return false;
        }

        LivingEntity focus = resolveFocus(owner, nue, source);
        if (focus == null) {
            // Only player-triggered casts report a missing target; automatic casts fail silently.
            if (source == ShikigamiAbilitySource.PLAYER) {
                owner.m_5661_(Component.m_237113_("鵺 · 雷击：没有目标").m_130940_(ChatFormatting.GRAY), true);
            }
            return false;
        }

        Vec3 center = focus.m_20182_();
        ServerLevel level = owner.m_284548_();
        strikeVisual(level, center);
        level.m_8767_(
                ParticleTypes.f_175830_,
                center.f_82479_,
                center.f_82480_ + 0.5D,
                center.f_82481_,
                24,
                1.2D,
                0.6D,
                1.2D,
                0.05D
        );

        // A zero-size box at the focus position grown by AOE_RADIUS in every direction.
        AABB box = new AABB(center, center).m_82400_(AOE_RADIUS);
        int hit = 0;
        // The filter drops the owner and anything isOwnedBy reports as the owner's, so the owner's
        // own summons take no damage.
        for (LivingEntity living : level.m_6443_(
                LivingEntity.class,
                box,
                e -> e.m_6084_()
                        && e != owner
                        && !TenShadowsSummonLogic.isOwnedBy(e, owner.m_20148_())
        )) {
            // Each victim takes a 0.65 multiplier of technique damage credited to the Nue, plus
            // both effects at amplifier 0 with particles and icon shown.
            TechniqueDamageSources.deal(living, nue, 0.65F, SkillDamageType.TECHNIQUE);
            living.m_7292_(new MobEffectInstance(ModEffects.ELECTRIFIED.get(), DEBUFF_TICKS, 0, false, true, true));
            living.m_7292_(new MobEffectInstance(ModEffects.VULNERABILITY.get(), DEBUFF_TICKS, 0, false, true, true));
            hit++;
        }
        // If the filter left nobody, for example when only the owner's allies stand there, the
        // cast returns false even though the bolt and particles have already spawned.
        if (hit <= 0) {
            return false;
        }

        if (source == ShikigamiAbilitySource.PLAYER) {
            owner.m_5661_(
                    Component.m_237113_("鵺 · 雷击 ×" + hit).m_130940_(ChatFormatting.AQUA),
                    true
            );
        }
        return true;
    }

    /**
     * Automatic casts accept only the Nue's live target within AUTO_RANGE. Player casts take the
     * Nue's live target at any distance, and otherwise fall back to a hostile search.
     */
    private static LivingEntity resolveFocus(ServerPlayer owner, Mob nue, ShikigamiAbilitySource source) {
        if (source == ShikigamiAbilitySource.AUTO) {
            LivingEntity target = nue.m_5448_();
            if (target != null && target.m_6084_() && nue.m_20280_(target) <= AUTO_RANGE * AUTO_RANGE) {
                return target;
            }
            return null;
        }
        LivingEntity target = nue.m_5448_();
        if (target != null && target.m_6084_()) {
            return target;
        }
        // The fallback search is centred on the Nue, not the owner, and reaches 28 blocks in each
        // axis.
        return findNearestHostile(owner, nue.m_20182_(), 28.0D);
    }

    /**
     * Candidates must be monsters or players that pass the owner's m_6779_ check and are not owned
     * by the owner; the one nearest the origin by squared distance wins, or null if none qualify.
     */
    private static LivingEntity findNearestHostile(ServerPlayer owner, Vec3 origin, double range) {
        AABB box = new AABB(origin, origin).m_82400_(range);
        return owner.m_284548_().m_6443_(
                        LivingEntity.class,
                        box,
                        living -> living.m_6084_()
                                && living != owner
                                && (living instanceof Monster || living instanceof ServerPlayer)
                                && owner.m_6779_(living)
                                && !TenShadowsSummonLogic.isOwnedBy(living, owner.m_20148_())
                ).stream()
                .min(Comparator.comparingDouble(e -> e.m_20238_(origin)))
                .orElse(null);
    }

    private static void strikeVisual(ServerLevel level, Vec3 pos) {
        // Entity creation can return null, in which case only the particles appear.
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        if (bolt == null) {
            return;
        }
        bolt.m_6027_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // The bolt is flagged before it is added to the level, so the flag is in place when the
        // bolt first ticks.
        bolt.m_20874_(true);
        level.m_7967_(bolt);
    }

    /**
     * Compares the owner's vehicle with this exact Nue instance.
     */
    private static boolean isOwnerRiding(ServerPlayer owner, Mob nue) {
        return owner.m_20202_() == nue;
    }
}
