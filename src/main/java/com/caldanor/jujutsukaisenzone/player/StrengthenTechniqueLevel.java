/*
 * Learning tiers 0–3 for the strengthen technique, each with a fixed upkeep reduction, plus health
 * and jump multipliers derived from the tier. Lookups by tier or by name fall back to UNLEARNED.
 */
package com.caldanor.jujutsukaisenzone.player;

/**
 * 强化术式学习等阶（含未学习）。
 */
public enum StrengthenTechniqueLevel {

    UNLEARNED(0, 0.0),
    BEGINNER(1, 0.0),
    MASTERED(2, 0.35),
    COMPLETE(3, 0.65);

    private final int tier;
    /** 维持消耗的减免比例。 */
    private final double maintainCostReduction;

    StrengthenTechniqueLevel(int tier, double maintainCostReduction) {
        this.tier = tier;
        this.maintainCostReduction = maintainCostReduction;
    }

    public int getTier() {
        return tier;
    }

    public double getMaintainCostReduction() {
        return maintainCostReduction;
    }

    /**
     * 激活期生命值加成（乘法）：初阶 50% / 中阶 100% / 极致 150%，未学习为 0。
     */
    public double getActiveHealthBonusMultiplier() {
        if (this == UNLEARNED) return 0.0;
        return 0.5 * tier;
    }

    /**
     * 跳跃速度倍率：初阶 1.0 / 中阶 1.1 / 极致 1.2（每升一阶 +0.1），未学习为 1.0。
     */
    public double getJumpVelocityMultiplier() {
        if (this == UNLEARNED) return 1.0;
        // UNLEARNED is special-cased because tier 0 would otherwise give 0.9.
        return 1.0 + (tier - 1) * 0.1;
    }

    public static StrengthenTechniqueLevel fromTier(int tier) {
        for (StrengthenTechniqueLevel level : values()) {
            if (level.tier == tier) {
                return level;
            }
        }
        // Tiers outside 0–3 map to UNLEARNED.
        return UNLEARNED;
    }

    public static StrengthenTechniqueLevel fromString(String name) {
        try {
            // Expects the exact constant name, as produced by name(); any other string yields
            // UNLEARNED.
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return UNLEARNED;
        }
    }
}
