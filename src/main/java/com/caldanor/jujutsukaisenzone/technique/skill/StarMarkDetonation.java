package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.player.PlayerStarMarkData;
import com.caldanor.jujutsukaisenzone.player.StarMark;
import com.caldanor.jujutsukaisenzone.player.StarMarkType;
import com.caldanor.jujutsukaisenzone.registry.ModEffects;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.mahoraga.MahoragaAdaptation;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Pop a single star mark. The core target takes a crit scaled by the skill
 * node; every other living entity within {@link #RADIUS} gets the type's
 * status effects and is seeded with the mark. While the caster's Rendezvous
 * Domain covers the burst, seeded marks arrive maxed and existing same-type
 * marks are pushed to the cap.
 */
public final class StarMarkDetonation {
    public static final double RADIUS = 4.0;
    public static final float DETONATION_DAMAGE = 1.1F;
    public static final int EFFECT_DURATION_TICKS = 100;

    private static final int FREEZE_TICKS = 200;
    private static final int BIND_SLOW_AMPLIFIER = 6;

    private static final float BURST_VOLUME = 1.0F;
    private static final float BURST_PITCH = 1.4F;

    private StarMarkDetonation() {
    }

    /**
     * @param evicted old marks pushed out while seeding the spread
     */
    public record Result(boolean damaged, int affected, int spread, int evicted, int empowered) {
    }

    public static Result detonate(ServerPlayer owner, StarMark mark, Vec3 center) {
        ServerLevel level = owner.m_284548_();
        // The detonated mark is removed before anything else, so it is consumed even when there is
        // no living core to damage.
        PlayerStarMarkData.remove(owner, mark);

        // Only entity marks have a core. A block mark, a dead or missing entity, or a mark on the
        // owner deals no damage and returns false.
        boolean damaged = damageCore(level, owner, mark);

        StarMarkSkillLogic.spawnBurst(level, center, mark.type(), RADIUS);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_144243_,
            SoundSource.PLAYERS, BURST_VOLUME, BURST_PITCH);

        // The search area is a cube reaching 4 blocks each way, not a sphere, so corner entities
        // up to about 6.9 blocks away are included.
        AABB area = new AABB(center, center).m_82377_(RADIUS, RADIUS, RADIUS);
        // The core target is in this list when it stands inside the cube. The caster and dead
        // entities never are.
        List<LivingEntity> victims = level.m_6443_(LivingEntity.class, area,
            entity -> entity != owner && entity.m_6084_());
        for (LivingEntity victim : victims) {
            applyDebuff(victim, mark.type());
        }

        // The domain must be active and must also contain the burst centre. A burst outside the
        // caster's own domain spreads plain marks.
        boolean domainBroadcast = StarMarkRules.isRendezvousDomainActive(owner)
            && StarMarkRules.insideRendezvousDomain(owner, center);
        Spread spread = spreadMark(owner, mark, victims, domainBroadcast);

        // The affected count includes victims whose adaptation blocked the debuff.
        return new Result(damaged, victims.size(), spread.applied(), spread.evicted(), spread.empowered());
    }

    private static boolean damageCore(ServerLevel level, ServerPlayer owner, StarMark mark) {
        if (mark.entityId() == null) {
            return false;
        }
        Entity core = level.m_8791_(mark.entityId());
        if (!(core instanceof LivingEntity living) || living == owner || !living.m_6084_()) {
            return false;
        }
        float ratio = SkillUpgradeLogic.scaleRatio(owner,
            "love_rendezvous", "love_rendezvous_star_mark", DETONATION_DAMAGE);
        return TechniqueDamageSources.dealCrit(living, owner, ratio, "love_rendezvous_star_mark");
    }

    private static void applyDebuff(LivingEntity victim, StarMarkType type) {
        // When adaptation engages, this victim gets no status effects from this burst at all.
        if (MahoragaAdaptation.tryEngage(victim, "love_rendezvous_star_mark")) {
            return;
        }
        switch (type) {
            case IMAI -> add(victim, MobEffects.f_19597_, 1);
            case ACRUX -> add(victim, MobEffects.f_19613_, 1);
            case MIMOSA -> {
                add(victim, MobEffects.f_19619_, 0);
                add(victim, ModEffects.STAR_ARMOR_BREAK.get(), 0);
            }
            case GINAN -> {
                add(victim, ModEffects.STAR_CONFUSION.get(), 0);
                // Players get the extra effect on top of the confusion effect. Other entities get
                // only the confusion effect.
                if (victim instanceof Player) {
                    add(victim, MobEffects.f_19604_, 0);
                }
            }
            case GACRUX -> {
                // The freeze is raised to at least 200 ticks and never shortened when the victim
                // is already frozen longer.
                victim.m_146917_(Math.max(victim.m_146888_(), FREEZE_TICKS));
                // This is the same effect the IMAI case applies, but at amplifier 6 instead of 1.
                add(victim, MobEffects.f_19597_, BIND_SLOW_AMPLIFIER);
            }
            default -> {
            }
        }
    }

    /**
     * What a detonation propagated: {@code applied} brand-new marks seeded on
     * bystanders, {@code empowered} same-type marks maxed by a Rendezvous
     * Domain, and {@code evicted} old marks pushed out by either.
     */
    private record Spread(int applied, int empowered, int evicted) {
    }

    /**
     * Propagate the detonated mark onto every victim that is not already the
     * detonated target. Unmarked victims get a fresh mark of the source type;
     * while the caster's Rendezvous Domain covers the burst, that mark arrives
     * maxed and already present same-type marks below the cap are maxed too.
     */
    private static Spread spreadMark(ServerPlayer owner, StarMark source, List<LivingEntity> victims,
                                     boolean domainBroadcast) {
        // A single timestamp is taken, so every mark maxed by this burst shares the same time.
        long now = owner.m_9236_().m_46467_();
        int applied = 0;
        int empowered = 0;
        int evicted = 0;
        for (LivingEntity victim : victims) {
            // Targets adapting to the technique are never seeded with marks.
            if (MahoragaAdaptation.tryEngage(victim, "love_rendezvous_star_mark")) {
                continue;
            }
            StarMark candidate = StarMarkSkillLogic.markOfEntity(owner, victim, source.type());
            // The detonated target is skipped so the mark just removed is not put straight back.
            if (candidate.sameTargetAs(source)) {
                continue;
            }
            // If the victim already carries a mark of another type, it is left as it is, even
            // under the domain.
            StarMark existing = PlayerStarMarkData.findTarget(owner, candidate);
            if (existing == null) {
                StarMark seeded = domainBroadcast ? candidate.maxed(now) : candidate;
                // Putting a new mark can push older marks out. Those evictions are added to the
                // returned count.
                evicted += PlayerStarMarkData.put(owner, seeded).evicted().size();
                applied++;
            } else if (domainBroadcast && existing.type() == source.type() && existing.stacks() < 5) {
                evicted += PlayerStarMarkData.put(owner, existing.maxed(now)).evicted().size();
                empowered++;
            }
        }
        return new Spread(applied, empowered, evicted);
    }

    private static void add(LivingEntity victim, MobEffect effect, int amplifier) {
        // 100 ticks is 5 seconds at 20 ticks per second. The flags make the effect non-ambient,
        // hide its particles and keep its icon.
        victim.m_7292_(new MobEffectInstance(effect, EFFECT_DURATION_TICKS, amplifier, false, false, true));
    }
}
