package com.caldanor.jujutsukaisenzone.entity.combat;

/**
 * Resolved (fully-defaulted) poise stats for one mob, produced from data defaults or
 * an explicit mob_combat_stats "poise" block.
 *
 * @param poise          maximum poise pool
 * @param poiseRegen     poise restored per regen interval
 * @param damageReduction fraction of incoming damage absorbed; negative means "derive by toughness"
 * @param specialized    false = regular mob, always takes full break potency hits
 * @param poiseResistance break-potency multiplier for specialized targets, per mob in data
 */
public record PoiseStats(
        double poise,
        double poiseRegen,
        double damageReduction,
        boolean specialized,
        double poiseResistance) {

    /** Sentinel: reduction derived from toughness tiers instead of a flat data value. */
    public static final double REDUCTION_DERIVED = -1.0D;
    /**
     * Also used by regenOrDefault() when data gives a regen of zero or less.
     */
    public static final double DEFAULT_REGEN = 4.0D;
    public static final double DEFAULT_POISE_RESISTANCE = 0.35D;

    public boolean enabled() {
        // Only a positive pool counts as enabled; zero, negative or NaN disable poise.
        return poise > 0.0D;
    }

    public boolean reductionDerived() {
        // Any negative value selects the toughness-derived tiers.
        return damageReduction < 0.0D;
    }

    public double regenOrDefault() {
        return poiseRegen > 0.0D ? poiseRegen : DEFAULT_REGEN;
    }
}
