/*
 * Lists the seance technique mastery levels, each pairing an integer tier with a maintain-cost
 * reduction fraction. It also converts stored tiers or names back into levels.
 */
package com.caldanor.jujutsukaisenzone.player;

public enum SeanceTechniqueLevel {
    /** 未学会 */
    UNLEARNED(0, 0.0),
    /** 初学乍练 */
    BEGINNER(1, 0.0),
    /** 小有所成——维持消耗降低60％ */
    MASTERED(2, 0.6),
    /** 登堂入室——维持消耗降低100％ */
    COMPLETE(3, 1.0);

    private final int tier;
    private final double maintainCostReduction;

    SeanceTechniqueLevel(int tier, double maintainCostReduction) {
        this.tier = tier;
        this.maintainCostReduction = maintainCostReduction;
    }

    /** 等级数值，用于比较：BEGINNER=1 < MASTERED=2 < COMPLETE=3 */
    public int getTier() {
        return tier;
    }

    /** 维持消耗减免比例，0.0 ~ 1.0 */
    public double getMaintainCostReduction() {
        return maintainCostReduction;
    }

    public static SeanceTechniqueLevel fromTier(int tier) {
        // Searches the constants by tier; any tier with no match, such as -1 or 4, gives
        // UNLEARNED.
        for (SeanceTechniqueLevel level : values()) {
            if (level.tier == tier) {
                return level;
            }
        }
        return UNLEARNED;
    }

    public static SeanceTechniqueLevel fromString(String name) {
        try {
            // valueOf needs the exact constant name, so "mastered" or any unknown name gives
            // UNLEARNED.
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return UNLEARNED;
        }
    }
}
