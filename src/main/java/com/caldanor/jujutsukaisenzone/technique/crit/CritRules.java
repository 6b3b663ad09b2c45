package com.caldanor.jujutsukaisenzone.technique.crit;

import com.caldanor.jujutsukaisenzone.registry.ModAttributes;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/**
 * Forced-crit bookkeeping is keyed by player UUID and lives in static maps. Entries are removed
 * only by consumeForced, by applyCritZone taking the fixed multiplier, and by clearForced.
 */
public final class CritRules {

    /**
     * Default crit chance points. Each point = 1% probability.
     */
    public static final double DEFAULT_CHANCE_POINTS = 5.0;

    /**
     * Upper limit of crit chance points, so the crit chance never exceeds 0.6.
     */
    public static final double CHANCE_HARD_CAP_POINTS = 60.0;

    /** Number of pending forced crits per player. */
    private static final Map<UUID, Integer> FORCED_NEXT = new HashMap<>();

    /** Fixed multiplier for the next crit of a player. */
    private static final Map<UUID, Float> FORCED_FIXED_MULT = new HashMap<>();

    private CritRules() {}

    public static boolean canCrit(@Nullable SkillDamageType type) {
        return type == SkillDamageType.MARTIAL || type == SkillDamageType.TECHNIQUE;
    }

    /**
     * Crit chance of the attacker as points/100, clamped to [0, CHANCE_HARD_CAP_POINTS/100].
     * Attackers without the attribute use the default points.
     */
    public static float critChance(@Nullable LivingEntity attacker) {
        if (attacker == null) {
            return (float) (DEFAULT_CHANCE_POINTS / 100.0);
        }
        AttributeInstance inst = attacker.m_21051_(ModAttributes.CRIT_CHANCE.get());
        // An attacker without the attribute falls back to the default points.
        double points = inst == null ? DEFAULT_CHANCE_POINTS : inst.m_22135_();
        // Out-of-range points are clamped, so 80 points gives 0.6 and -10 points gives 0.
        points = Mth.m_14008_(points, 0.0, CHANCE_HARD_CAP_POINTS);
        return (float) (points / 100.0);
    }

    /** Forces the next martial/technique hit to crit. */
    public static void forceNext(ServerPlayer player) {
        // Each call queues one more crit, so three calls force the next three eligible hits.
        FORCED_NEXT.merge(player.m_20148_(), 1, Integer::sum);
    }

    /**
     * Forces the next martial/technique hit to crit with {@code fixedMult} as multiplier
     * (a value &le;0 keeps the rolled multiplier).
     */
    public static void forceNext(ServerPlayer player, float fixedMult) {
        UUID id = player.m_20148_();
        FORCED_NEXT.merge(id, 1, Integer::sum);
        // A non-positive fixedMult still queues a crit but leaves any previously stored multiplier
        // in place.
        if (fixedMult > 0f) {
            FORCED_FIXED_MULT.put(id, fixedMult);
        }
    }

    /**
     * Consumes one pending forced crit; returns whether one was pending.
     */
    public static boolean consumeForced(ServerPlayer player) {
        UUID id = player.m_20148_();
        Integer left = FORCED_NEXT.get(id);
        if (left == null || left <= 0) {
            return false;
        }
        // The last pending crit removes the key, so the map never holds zero counts.
        if (left <= 1) {
            FORCED_NEXT.remove(id);
        } else {
            FORCED_NEXT.put(id, left - 1);
        }
        return true;
    }

    public static void clearForced(ServerPlayer player) {
        UUID id = player.m_20148_();
        FORCED_NEXT.remove(id);
        FORCED_FIXED_MULT.remove(id);
    }

    /**
     * Decides whether this hit crits, records it in {@link HitCritState} and returns the multiplied amount.
     * Non-crit hits and disallowed types return the original amount without writing the state.
     */
    public static float applyCritZone(
            ServerPlayer attacker,
            SkillDamageType type,
            float amount,
            RandomSource random
    ) {
        // Zero or negative damage and ineligible types return before a forced crit is consumed, so
        // a pending forced crit carries over to the next eligible hit.
        if (amount <= 0f || !canCrit(type)) {
            return amount;
        }
        if (!TechniqueDamageSources.critAllowed(type)) {
            return amount;
        }
        // A forced crit skips the chance roll, so no random value is drawn for it.
        boolean force = consumeForced(attacker);
        boolean roll = !force && random.m_188501_() < critChance(attacker);
        if (!force && !roll) {
            return amount;
        }
        if (force) {
            HitCritState.markForced();
        }
        // A fixed multiplier set by forceNext takes precedence over the rolled one
        Float fixed = FORCED_FIXED_MULT.remove(attacker.m_20148_());
        float mult = fixed != null && fixed > 0f ? fixed : rollVarianceMultiplier(random);
        HitCritState.markCrit(type, mult);
        return amount * mult;
    }

    /**
     * Rolls the crit multiplier.
     * <p>Ranges: [1.10, 1.25) 55%, [1.25, 1.45) 30%, [1.45, 1.70) 12%, [1.70, 2.00) 3%.</p>
     */
    public static float rollVarianceMultiplier(RandomSource random) {
        float r = random.m_188501_();
        // The cumulative thresholds 0.55, 0.85 and 0.97 give the 55/30/12/3% bands.
        if (r < 0.55f) {
            return lerp(random, 1.10f, 1.25f);
        }
        if (r < 0.85f) {
            return lerp(random, 1.25f, 1.45f);
        }
        if (r < 0.97f) {
            return lerp(random, 1.45f, 1.70f);
        }
        return lerp(random, 1.70f, 2.00f);
    }

    /** Random interpolation between [a,b]. */
    private static float lerp(RandomSource random, float a, float b) {
        // This draw is separate from the band-selection draw in rollVarianceMultiplier.
        return a + random.m_188501_() * (b - a);
    }
}
