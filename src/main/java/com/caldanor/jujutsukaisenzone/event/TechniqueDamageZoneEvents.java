/*
 * Adjusts damage dealt to living entities on the server across several Forge event priorities. At
 * HIGH priority the hurt handler classifies the hit into a SkillDamageType, then applies power
 * scaling, stored damage boosts, crits, Black Flash zone defense, poise reduction and variance in
 * that order. Partway through, it remembers the amount per entity in a thread-local map. The
 * damage handler, also at HIGH, consumes that record to apply custom armor and resistance
 * reductions bounded by a floor. LOWEST-priority handlers then apply the shackle reduction and
 * clear the per-hit crit state that HitCritState.begin opened.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.Config;
import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.dismemberment.DismembermentSystem;
import com.caldanor.jujutsukaisenzone.effect.DeathSentenceEffect;
import com.caldanor.jujutsukaisenzone.entity.combat.LivingCombatStats;
import com.caldanor.jujutsukaisenzone.player.PlayerBlackFlashData;
import com.caldanor.jujutsukaisenzone.player.PlayerCombatPowerData;
import com.caldanor.jujutsukaisenzone.player.PlayerDomainGaugeData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.technique.JjkzDamageTypeTags;
import com.caldanor.jujutsukaisenzone.technique.SkillDamageResolver;
import com.caldanor.jujutsukaisenzone.technique.SkillDefenseResolver;
import com.caldanor.jujutsukaisenzone.technique.TechniqueAtkObjShackle;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageBoosts;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.crit.CritRules;
import com.caldanor.jujutsukaisenzone.technique.crit.HitCritState;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentWeaponLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.RatioSpotLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.tenshadows.TenShadowsPresenceBonuses;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

import yesman.epicfight.world.damagesource.EpicFightDamageSource;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TechniqueDamageZoneEvents {
    /**
     * The class is only a holder for static subscribers found through the Forge bus annotation, so
     * it is never instantiated.
     */
    private TechniqueDamageZoneEvents() {
    }

    /**
     * Cut marks decay on their interval, and an expired Ratio weak spot is cleared, on every
     * server tick of a living entity.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.m_9236_().f_46443_) {
            return;
        }
        DismembermentSystem.tickDecay(living);
        RatioSpotLogic.tickSpotParticles(living);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        LivingEntity damaged = event.getEntity();
        DamageSource shackleSource = event.getSource();
        LivingEntity shackleAttacker = shackleSource.m_7639_() instanceof LivingEntity la ? la : null;
        SkillDamageType shackleType = resolveDamageType(damaged, shackleSource);
        // The shackle check runs before HitCritState.begin, so a cancelled hit never opens crit
        // state. This matters because onLivingHurtClearCrit, registered without receiveCanceled,
        // is not invoked for cancelled events.
        if (TechniqueAtkObjShackle.shouldSkipHit(shackleAttacker, damaged, shackleType,
                TechniqueDamageSources.currentNarrativeMemberId())) {
            event.setCanceled(true);
            return;
        }
        // Opens per-hit crit state, which wasCrit reads below and onLivingHurtClearCrit clears at
        // LOWEST priority.
        HitCritState.begin();
        DamageSource source = event.getSource();
        SkillDamageType type = resolveDamageType(damaged, source);
        if (type != null) {
            TechniqueDamageSources.projectDisplayType(source, damaged.m_9236_(), type);
        }

        // Domain gauge charge goes only to player attackers, for positive TECHNIQUE or MARTIAL
        // hits, using the amount before any scaling. COMPOSITE and untyped hits add nothing.
        if (event.getAmount() > 0.0F
                && source.m_7639_() instanceof ServerPlayer creditAttacker) {
            if (type == SkillDamageType.TECHNIQUE) {
                PlayerDomainGaugeData.addChargeFromTechniqueHit(creditAttacker);
            } else if (type == SkillDamageType.MARTIAL) {
                PlayerDomainGaugeData.addChargeFromMartialHit(creditAttacker);
            }
        }

        // Scaling applies to MARTIAL and COMPOSITE hits only when no earlier step has already
        // scaled this hit and shouldScalePhysicalPower agrees. The raw amount is recorded before
        // scaling.
        if ((type == SkillDamageType.MARTIAL || type == SkillDamageType.COMPOSITE)
                && !TechniqueDamageSources.isPowerAlreadyScaled()
                && source.m_7639_() instanceof LivingEntity attacker
                && shouldScalePhysicalPower(attacker, damaged, source, type)) {
            float raw = event.getAmount();
            SkillDamageResolver.markRawBeforePower(raw);
            float scaled = SkillDamageResolver.scaleMeleeAbsolute(attacker, raw);
            // 主動泷技能「蟇」：武技傷害額外隨「技術面板」加成。
            if (attacker instanceof ServerPlayer bonusPlayer
                    && TenShadowsPresenceBonuses.hasToad(bonusPlayer) && type == SkillDamageType.MARTIAL) {
                int tech = PlayerCombatPowerData.techniquePower(bonusPlayer);
                if (tech > 0 && Config.combatPowerTechniqueBaseline > 0.0) {
                    // Example: technique power 50 with a baseline of 100 gives 1 + 0.1 * 50 / 100
                    // = 1.05, a 5% increase; the baseline check above keeps the division away from
                    // zero.
                    scaled *= (float) (1.0 + 0.1 * tech / Config.combatPowerTechniqueBaseline);
                }
            }
            // The amount is written back only when it changed by more than a small epsilon.
            if (Math.abs(scaled - raw) > 0.0001F) {
                event.setAmount(scaled);
            }
        }

        if (source.m_7639_() instanceof ServerPlayer attacker && type != null) {
            // The boost is a fraction added to 1, so 0.25 turns 10 damage into 12.5; zero or
            // negative values leave the amount unchanged.
            float dmgBoost = TechniqueDamageBoosts.consume(attacker, type);
            if (dmgBoost > 0.0F) {
                event.setAmount(event.getAmount() * (1.0F + dmgBoost));
            }
        }

        if (source.m_7639_() instanceof ServerPlayer attacker
                && type != null
                && event.getAmount() > 0.0F) {
            // The ratio spot check sees the amount after boosts but before crit multiplication.
            maybeForceRatioSpotCrit(attacker, damaged, type, event.getAmount());
            float beforeCrit = event.getAmount();
            float after = CritRules.applyCritZone(attacker, type, event.getAmount(), attacker.m_217043_());
            if (Math.abs(after - beforeCrit) > 0.0001F) {
                event.setAmount(after);
            }
            // Because begin was called at the start of this hit, only a crit from this hit marks
            // the source for display.
            if (HitCritState.wasCrit()) {
                TechniqueDamageSources.markCritDisplay(source);
            }
        }

        if (event.getAmount() > 0.0F) {
            // The remembered base is the post-crit amount, before zone defense, poise and
            // variance; onLivingDamage measures its floor against it. Zero amounts are not
            // remembered, so the damage handler then skips custom defense.
            rememberIncoming(damaged, source, type, event.getAmount());
        }

        // Applies only to a player victim in Epic Fight battle mode with an active zone; a
        // configured bonus of 0.2 keeps 80% of the damage.
        if (damaged instanceof ServerPlayer hurt
                && EpicFightCompat.isBattleMode(hurt)
                && PlayerBlackFlashData.isZoneActive(hurt)) {
            event.setAmount(event.getAmount()
                    * (float) (1.0 - Config.blackFlashZoneDefenseBonus));
        }

        if (event.getAmount() > 0.0F) {
            // The poise reduction is a fraction of the damage, so 0.3 leaves 70%.
            double poiseRed = MobPoiseEvents.damageReductionFor(damaged);
            if (poiseRed > 0.0) {
                event.setAmount((float) (event.getAmount() * (1.0 - poiseRed)));
            }
        }

        // Random damage variance, applied after the other modifiers.
        if (Config.damageVarianceEnabled
                && Config.damageVarianceSpread > 0.0
                && event.getAmount() > 0.0F
                && !isExecutionersLethal(source, damaged)) {
            // A living attacker's random source is used when there is one, otherwise the victim's.
            RandomSource vrng = source.m_7639_() instanceof LivingEntity va
                    ? va.m_217043_() : damaged.m_217043_();
            // A draw d maps to a factor of 1 + (2d - 1) * spread; d = 0.75 with spread 0.1 gives
            // 1.05, and d = 0.25 gives 0.95. Executioner's lethal hits skip this roll.
            float rolled = 1.0F + (vrng.m_188501_() * 2.0F - 1.0F) * (float) Config.damageVarianceSpread;
            event.setAmount(event.getAmount() * rolled);
        }
    }

    /**
     * Applies the custom armor and resistance reductions to hits remembered during
     * {@code onLivingHurt}, never going below the configured floor of the remembered amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingDamage(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_ || !SkillDefenseResolver.enabled()) {
            return;
        }
        DamageSource source = event.getSource();
        // consumeIncoming removes the entry even when it does not match, so each remembered hit is
        // checked at most once.
        Pending pending = consumeIncoming(target, source);
        if (pending == null) {
            return;
        }
        float afterVanilla = event.getAmount();
        if (afterVanilla <= 0.0F) {
            return;
        }
        LivingEntity attacker = source.m_7639_() instanceof LivingEntity la ? la : null;
        // Only the custom armor and resistance adjustments are applied here.
        double multiplier = 1.0;
        // Armor reduction applies only to sources tagged IS_TECHNIQUE. Resistance applies to every
        // remembered hit, using the type stored at hurt time.
        if (source.m_269533_(JjkzDamageTypeTags.IS_TECHNIQUE)) {
            multiplier *= 1.0 - SkillDefenseResolver.armorReduction(target, attacker);
        }
        multiplier *= 1.0 - SkillDefenseResolver.resistanceReduction(target, pending.type(), attacker);
        // Cap the reduction at the floor and never let it amplify the hit.
        double maxReduction = 1.0 - pending.baseAmount() * SkillDefenseResolver.multiplierFloor() / afterVanilla;
        double reduction = Math.min(1.0 - multiplier, Math.max(0.0, maxReduction));
        if (reduction > 0.0) {
            event.setAmount((float) (afterVanilla * (1.0 - reduction)));
        }
    }

    /**
     * LOWEST runs after onLivingDamage's defense step, so the 20% cut applies to the near-final
     * amount. The type is resolved again here because the Pending record has already been
     * consumed.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamageShackle(LivingDamageEvent event) {
        LivingEntity damaged = event.getEntity();
        if (damaged.m_9236_().f_46443_ || event.getAmount() <= 0.0F) {
            return;
        }
        DamageSource source = event.getSource();
        LivingEntity attacker = source.m_7639_() instanceof LivingEntity la ? la : null;
        SkillDamageType type = resolveDamageType(damaged, source);
        if (TechniqueAtkObjShackle.shouldReduceDamage(attacker, type,
                TechniqueDamageSources.currentNarrativeMemberId())) {
            // Keeps 80% of the hit, so 10 becomes 8.
            event.setAmount(event.getAmount() * 0.8F);
        }
    }

    /**
     * Damage remembered from the hurt step, keyed by entity id. Entries whose tick differs from
     * the current target's tick are dropped on each insert.
     */
    private record Pending(LivingEntity target, DamageSource source, SkillDamageType type,
                           float baseAmount, int tick) {
    }

    /**
     * Hurt and damage events fired on the same thread share this map. Keying by m_19879_ lets one
     * victim hold at most one pending hit, and a later hurt overwrites an earlier one.
     */
    private static final ThreadLocal<Map<Integer, Pending>> PENDING_DEFENSE =
            ThreadLocal.withInitial(HashMap::new);

    private static void rememberIncoming(LivingEntity target, DamageSource source,
                                         SkillDamageType type, float base) {
        Map<Integer, Pending> pending = PENDING_DEFENSE.get();
        int tick = target.f_19797_;
        // Entries whose tick differs from this target's f_19797_ value are dropped, even if still
        // unconsumed, which keeps the map from growing.
        pending.values().removeIf(stored -> stored.tick() != tick);
        pending.put(target.m_19879_(), new Pending(target, source, type, base, tick));
    }

    @Nullable
    private static Pending consumeIncoming(LivingEntity target, DamageSource source) {
        Pending stored = PENDING_DEFENSE.get().remove(target.m_19879_());
        // Identity checks require the damage event to carry the same target and DamageSource
        // objects as the hurt event. A different instance or a changed f_19797_ value yields null.
        if (stored == null || stored.target() != target || stored.source() != source
                || stored.tick() != target.f_19797_) {
            return null;
        }
        return stored;
    }

    @Nullable
    static SkillDamageType resolveDamageType(LivingEntity target, DamageSource source) {
        // A type set explicitly on TechniqueDamageSources takes precedence over every inferred
        // type.
        SkillDamageType tagged = TechniqueDamageSources.currentDamageType();
        if (tagged != null) {
            return tagged;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof ServerPlayer serverPlayer) {
            // This check comes before the basic-attack check, since a basic attack with the sword
            // under Death Sentence would otherwise be classed MARTIAL.
            if (isExecutionersComposite(serverPlayer, target, source)) {
                return SkillDamageType.COMPOSITE;
            }
            if (source instanceof EpicFightDamageSource ef && ef.isBasicAttack()) {
                return SkillDamageType.MARTIAL;
            }
        }
        // The melee test applies to any attacker, including non-players.
        if (TechniqueDamageSources.isMelee(source)) {
            return SkillDamageType.MARTIAL;
        }
        // Red debris is tested first, so a block carrying both flags counts as TECHNIQUE.
        if (source.m_7640_() instanceof FallingBlockEntity projectile
                && projectile.getPersistentData()
                .m_128471_("jujutsukaisenzone_red_debris")) {
            return SkillDamageType.TECHNIQUE;
        }
        // Ratio debris counts as composite damage.
        if (source.m_7640_() instanceof FallingBlockEntity projectile
                && projectile.getPersistentData().m_128471_("jujutsukaisenzone_ratio_debris")) {
            return SkillDamageType.COMPOSITE;
        }
        // Null means untyped: no gauge charge, boost or crit, but the hit is still remembered for
        // defense.
        return null;
    }

    private static boolean shouldScalePhysicalPower(LivingEntity attacker, LivingEntity target,
                                                    DamageSource source, SkillDamageType type) {
        // For players, MARTIAL hits always scale and COMPOSITE hits scale unless they are
        // executioner's composite hits. Non-players scale only when LivingCombatStats reports
        // them.
        if (attacker instanceof ServerPlayer player) {
            return type != SkillDamageType.COMPOSITE
                    || !isExecutionersComposite(player, target, source);
        }
        return LivingCombatStats.has(attacker);
    }

    private static boolean isExecutionersComposite(ServerPlayer attacker, LivingEntity target,
                                                   DamageSource source) {
        // Needs Death Sentence on the target and the sword in hand, then either an Epic Fight
        // basic attack or a hit whose direct entity from m_7640_ is the player itself.
        if (!DeathSentenceEffect.isActive(target) || !JudgmentWeaponLogic.isWieldingExecutionersSword(attacker)) {
            return false;
        }
        if (source instanceof EpicFightDamageSource ef && ef.isBasicAttack()) {
            return true;
        }
        return source.m_7640_() == attacker;
    }

    private static boolean isExecutionersLethal(DamageSource source, LivingEntity target) {
        // Used only to exempt these hits from damage variance.
        return source.m_7639_() instanceof ServerPlayer player
                && isExecutionersComposite(player, target, source);
    }

    /** 两仪「切」: breaking a ratio spot forces the next crit. */
    private static void maybeForceRatioSpotCrit(ServerPlayer attacker, LivingEntity target,
                                                SkillDamageType type, float hitDamage) {
        // Only Ratio users whose damage type allows crits can break a spot.
        if (!PlayerTechniqueData.isRatio(attacker)) {
            return;
        }
        if (!TechniqueDamageSources.critAllowed(type)) {
            return;
        }
        if (RatioSpotLogic.tryBreakSpot(attacker, target, hitDamage)) {
            // forcedCritMult supplies the multiplier that the forced crit will use.
            CritRules.forceNext(attacker, RatioSpotLogic.forcedCritMult(attacker));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurtClearCrit(LivingHurtEvent event) {
        if (!event.getEntity().m_9236_().f_46443_) {
            HitCritState.clear();
        }
    }
}
