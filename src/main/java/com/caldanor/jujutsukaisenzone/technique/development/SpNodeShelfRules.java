package com.caldanor.jujutsukaisenzone.technique.development;

/**
 * Tier-based rules for the SP-node shelf.
 *
 * <p>Each 500 cursed grade exp = 1 tier. Tier governs the quality ceiling and the
 * allowance.
 *
 * <p>Quality starts at 6 and climbs +1/tier up to a cap of 18.
 *
 * <p>Tier 8 (4000 grade exp) is the special threshold: offers stop being batched
 * (just one per tier) and the refresh is more expensive.
 */
public final class SpNodeShelfRules {
    public static final int XP_PER_TIER = 500;
    public static final int SPECIAL_XP = 4000;
    /**
     * Integer division gives 4000 / 500 = 8. SPECIAL_XP must stay a multiple of XP_PER_TIER, or
     * isPostSpecial and isPostSpecialTier will disagree near the boundary.
     */
    public static final int SPECIAL_TIER = SPECIAL_XP / XP_PER_TIER; // = 8

    public static final int BASE_QUALITY = 6;
    public static final int MAX_QUALITY = 18;

    /** Allowance at tier 0. */
    public static final int BASE_ALLOWANCE = 2;
    public static final int MAX_ALLOWANCE = 5;

    /** Number of offers granted each time a tier boundary is crossed (pre-special). */
    public static final int OFFERS_PER_TIER_PRE_SPECIAL = 6;
    /** Post-special tiers only award one fresh offer per increment. */
    public static final int OFFERS_PER_TIER_POST_SPECIAL = 1;

    /** Ceiling on the daily shelf size. */
    public static final int MAX_UNLIT_OFFERS = 12;

    /** Refresh cost before the special threshold. */
    public static final int REFRESH_COST_PRE_SPECIAL = 2;
    /** Refresh cost after the special threshold. */
    public static final int REFRESH_COST_POST_SPECIAL = 3;

    private SpNodeShelfRules() {
    }

    /**
     * Negative experience is treated as 0. Division truncates, so 999 exp is tier 1 and 1000 exp
     * is tier 2.
     */
    public static int tier(int curseGradeExperience) {
        return Math.max(0, curseGradeExperience) / XP_PER_TIER;
    }

    public static boolean isPostSpecial(int curseGradeExperience) {
        return Math.max(0, curseGradeExperience) >= SPECIAL_XP;
    }

    /** Returns {@code true} when the given tier represents a crossed-special boundary. */
    public static boolean isPostSpecialTier(int tier) {
        return tier >= SPECIAL_TIER;
    }

    /**
     * Tier 12 (6000 exp) is the first tier to reach the cap: 6 + 12 = 18.
     */
    public static int qualityCap(int curseGradeExperience) {
        int t = tier(curseGradeExperience);
        return Math.min(MAX_QUALITY, BASE_QUALITY + t);
    }

    /**
     * Tiers 0 to 2 give 2, tiers 3 to 5 give 3, and tier 9 and above give the cap of 5.
     */
    public static int allowance(int curseGradeExperience) {
        int t = tier(curseGradeExperience);
        // +1 allowance every 3 tiers, capped.
        return Math.min(MAX_ALLOWANCE, BASE_ALLOWANCE + t / 3);
    }

    /**
     * Number of fresh offers granted upon reaching {@code tierJustReached}.
     * Pre-special uses the larger batch; post-special drips one by one.
     */
    public static int offersGrantedForTier(int tierJustReached) {
        // Tier 0 is the starting tier, so reaching it grants nothing. Tiers 1 to 7 grant 6 offers
        // and tier 8 onward grants 1.
        if (tierJustReached <= 0) {
            return 0;
        }
        return isPostSpecialTier(tierJustReached)
                ? OFFERS_PER_TIER_POST_SPECIAL
                : OFFERS_PER_TIER_PRE_SPECIAL;
    }

    /** Daily stock at the given tier. */
    public static int dailyShelfSize(int tier) {
        if (tier <= 0) {
            return 0;
        }
        // Tier 1 gives 6 and every tier from 2 up gives 12. The MAX_UNLIT_OFFERS cap equals 6 * 2,
        // so it only matters if either constant changes.
        return Math.min(MAX_UNLIT_OFFERS, OFFERS_PER_TIER_PRE_SPECIAL * Math.min(tier, 2));
    }

    /**
     * 3999 exp costs 2 and 4000 exp costs 3.
     */
    public static int refreshCost(int curseGradeExperience) {
        return isPostSpecial(curseGradeExperience) ? REFRESH_COST_POST_SPECIAL : REFRESH_COST_PRE_SPECIAL;
    }

    /**
     * Chance that a rolled node is off-axis (resistance/penetration/break/etc.)
     * rather than a power node, for the given tier.
     */
    public static double offAxisChance(int tier) {
        // Base 0.10 + 0.04 * tier, capped at 0.40.
        double raw = 0.10 + 0.04 * Math.min(Math.max(0, tier), 8);
        // Tier 7 gives 0.38. Tier 8 would give 0.42, and the clamp keeps it at 0.40.
        return Math.max(0.10, Math.min(0.40, raw));
    }
}
