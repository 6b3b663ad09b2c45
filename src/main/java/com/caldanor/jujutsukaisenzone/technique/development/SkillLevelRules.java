package com.caldanor.jujutsukaisenzone.technique.development;

/** 1..5 level policy and per-level power bonus. */
public final class SkillLevelRules {
    public static final int MAX_LEVEL = 5;
    /** Each level above 1 adds 10% to the power multiplier. */
    public static final float POWER_BONUS_PER_LEVEL = 0.10F;

    private SkillLevelRules() {}

    public static int clampLevel(int level) {
        return Math.max(1, Math.min(MAX_LEVEL, level));
    }

    public static boolean isMaxLevel(int level) {
        return clampLevel(level) >= MAX_LEVEL;
    }

    public static float powerMultiplier(int level) {
        int l = clampLevel(level);
        // Level 1 gives 1.0, level 3 about 1.2 and level 5 about 1.4. Input is clamped first, so 0
        // gives 1.0 and 9 gives about 1.4.
        return 1F + POWER_BONUS_PER_LEVEL * (l - 1);
    }
}
