package com.caldanor.jujutsukaisenzone.entity.combat;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Central poise constants and effective-stat resolution. Toughness
 * is set per-mob in data; players never poise.
 */
public final class PoiseRules {
    // ---- toughness thresholds for poise qualification + derived tiers ----
    /** Toughness at or above which a mob qualifies for poise (tier 1+). */
    public static final double QUALIFY_TOUGHNESS = 45.0D;
    /** Fallback poise as a fraction of max HP for qualifying mobs without a data poise block. */
    public static final double FALLBACK_HEALTH_RATIO = 0.75D;
    /** Fallback poise floor/ceiling so very low/very high HP mobs stay sane. */
    public static final double FALLBACK_MIN = 30.0D;
    public static final double FALLBACK_MAX = 200.0D;

    /** Derived reduction tiers: toughness >= 60 -> 0.25, >= 75 -> 0.35 (else 0.15). */
    public static final double TIER_2_TOUGHNESS = 60.0D;
    public static final double TIER_3_TOUGHNESS = 75.0D;
    public static final double TIER_1_REDUCTION = 0.15D;
    public static final double TIER_2_REDUCTION = 0.25D;
    public static final double TIER_3_REDUCTION = 0.35D;

    // ---- break potency curve (diminishing returns past SOFT_CAP) ----
    public static final double BREAK_POTENCY_SOFT_CAP = 0.8D;
    public static final double BREAK_POTENCY_HARD_CAP = 1.5D;

    // ---- poise damage ----
    /** Base poise dealt per matching hit: POISE_DAMAGE_BASE * (1 + effectiveBreakPotency). */
    public static final double POISE_DAMAGE_BASE = 10.0D;

    // ---- regen ----
    public static final int REGEN_DELAY_TICKS = 60;
    /**
     * At 20 ticks per second, regen starts 3 s after the delay begins and then ticks once a
     * second.
     */
    public static final int REGEN_INTERVAL_TICKS = 20;

    // ---- timed break ----
    public static final float BREAK_DURATION_SECONDS = 10.0F;
    /** Shield cap while poise-broken (fraction of full poise). */
    public static final double BROKEN_SHIELD_CAP_RATIO = 0.30D;
    /** Broken-window duration and Weakness amplifier. */
    public static final int BROKEN_DURATION_TICKS = 200;
    /**
     * Weakness amplifier 1 is effect level II.
     */
    public static final int BROKEN_WEAKNESS_AMPLIFIER = 1;
    public static final double BROKEN_VULNERABILITY_POINTS = 25.0D;

    private PoiseRules() {
    }

    /**
     * The threshold is inclusive: 45.0 qualifies, 44.9 does not.
     */
    public static boolean qualifiesByToughness(double toughness) {
        return toughness >= QUALIFY_TOUGHNESS;
    }

    /** Reduction tier derived from toughness alone (toughness-derived path). */
    public static double reductionFromToughness(double toughness) {
        if (toughness >= TIER_3_TOUGHNESS) {
            return TIER_3_REDUCTION;
        }
        if (toughness >= TIER_2_TOUGHNESS) {
            return TIER_2_REDUCTION;
        }
        return TIER_1_REDUCTION;
    }

    /**
     * Effective damage reduction for a mob: the data sentinel derives by toughness,
     * any non-negative data value is an explicit override (clamped for safety).
     */
    public static double effectiveReduction(PoiseStats poise, double toughness) {
        // Any negative value counts as the sentinel, not only -1.
        if (poise.reductionDerived()) {
            return reductionFromToughness(toughness);
        }
        // Explicit values are held to 0..0.95: 0.5 stays 0.5 and 1.2 becomes 0.95.
        return Mth.m_14008_(poise.damageReduction(), 0.0D, 0.95D);
    }

    /**
     * Resolve poise stats for a non-player, or null when poise is not present for
     * them (non-qualifying mob, or data-disabled poise block).
     */
    @Nullable
    public static PoiseStats resolve(LivingEntity entity) {
        // Players are checked before the registry, so a stats entry for the player type is
        // ignored.
        if (entity instanceof Player) {
            return null; // players never have poise
        }
        MobCombatStats stats = MobCombatStatsRegistry.get(entity.m_6095_());
        if (stats == null) {
            return null;
        }
        // A declared block decides the result even for a tough mob. A block with poise 0 turns
        // poise off rather than falling back to the toughness path.
        if (stats.hasPoiseBlock()) {
            PoiseStats declared = stats.poise();
            return declared != null && declared.enabled() ? declared : null;
        }
        if (!qualifiesByToughness(stats.toughness())) {
            return null;
        }
        // Fallback pool is 75% of the entity value, rounded, then held to 30..200. 40 gives 30,
        // 100 gives 75, and 300 gives 200.
        double derived = Mth.m_14008_(Math.round(entity.m_21233_() * FALLBACK_HEALTH_RATIO),
                FALLBACK_MIN, FALLBACK_MAX);
        return new PoiseStats(derived, PoiseStats.DEFAULT_REGEN, PoiseStats.REDUCTION_DERIVED,
                true, PoiseStats.DEFAULT_POISE_RESISTANCE);
    }

    /** Poise dealt by one recognized hit. */
    public static double poiseDamage(PoiseStats poise, double breakPotency) {
        // Ranges from 10 with no potency up to 25 at the hard cap. Raw 1.2 on a regular mob gives
        // 10 * (1 + 1.0) = 20.
        return POISE_DAMAGE_BASE * (1.0D + effectiveBreakPotency(poise, breakPotency));
    }

    /**
     * Effective break potency after the target's poise_resistance. Nonspecialized
     * targets take full; specialized targets take their poise_resistance fraction.
     */
    public static double effectiveBreakPotency(PoiseStats poise, double breakPotency) {
        // A specialized mob with resistance 0.35 and potency 1.0 gives 0.35, so the hit deals 13.5
        // poise.
        double multiplier = poise.specialized()
                ? Mth.m_14008_(poise.poiseResistance(), 0.0D, 1.0D)
                : 1.0D;
        return normalizeBreakPotency(breakPotency) * multiplier;
    }

    /** Clamp + soften: full scaling up to the soft cap, reduced scaling to the hard cap. */
    public static double normalizeBreakPotency(double raw) {
        // Negative values, zero and NaN all count as no potency.
        if (raw <= 0.0D || Double.isNaN(raw)) {
            return 0.0D;
        }
        // Above 0.8 only half the excess counts. 1.2 gives 1.0, and anything from 2.2 up gives the
        // 1.5 cap.
        double value = raw <= BREAK_POTENCY_SOFT_CAP
                ? raw
                : BREAK_POTENCY_SOFT_CAP + (raw - BREAK_POTENCY_SOFT_CAP) * 0.5D;
        return Math.min(value, BREAK_POTENCY_HARD_CAP);
    }

    /** Shield cap while poise-broken. */
    public static float brokenShieldCap(double fullPoise) {
        // Full poise 150 gives a cap of 45.
        return (float) (fullPoise * BROKEN_SHIELD_CAP_RATIO);
    }
}
