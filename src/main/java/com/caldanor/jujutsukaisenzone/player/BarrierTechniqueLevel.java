/*
 * Fixed barrier technique tiers, each pairing a tier number with a maintenance cost reduction;
 * both lookups fall back to UNLEARNED when no constant matches.
 */
package com.caldanor.jujutsukaisenzone.player;

/**
 * 结界术等级（领域展开-简易结界相关）。
 * <p>
 * 等级固定，无经验积累。
 */
public enum BarrierTechniqueLevel {
    /** 未习得 */
    UNLEARNED(0, 0.0),
    /** 初习：无维持消耗减免 */
    BEGINNER(1, 0.0),
    /** 掌握：结界维持消耗降低 60% */
    MASTERED(2, 0.60),
    /** 完全掌握：结界维持消耗降低至 0（不消耗） */
    COMPLETE(3, 1.0);

    private final int tier;
    private final double maintainCostReduction;

    BarrierTechniqueLevel(int tier, double maintainCostReduction) {
        this.tier = tier;
        this.maintainCostReduction = maintainCostReduction;
    }

    public int getTier() {
        return tier;
    }

    /**
     * 结界维持消耗减免（0-1）。0 表示无减免，0.60 表示减免 60%，1.0 表示不消耗。
     */
    public double getMaintainCostReduction() {
        return maintainCostReduction;
    }

    public static BarrierTechniqueLevel fromTier(int tier) {
        for (BarrierTechniqueLevel l : values()) {
            if (l.tier == tier) {
                return l;
            }
        }
        // Unmatched tiers such as 4 or -1 land here, the same as tier 0.
        return UNLEARNED;
    }

    public static BarrierTechniqueLevel fromString(String name) {
        try {
            // valueOf needs the exact, case-sensitive constant name, so "mastered" yields
            // UNLEARNED; a null name throws NullPointerException, which is not caught.
            return BarrierTechniqueLevel.valueOf(name);
        } catch (IllegalArgumentException e) {
            return UNLEARNED;
        }
    }
}
