/*
 * Constants for the strangle variant: duration, damage spacing, cast range, the minimum facing dot
 * product for a target, base and per-rank damage, and a cut-mark count.
 */
package com.caldanor.jujutsukaisenzone.entity.data;

public final class LimitlessBlueStrangleConfig {
    public static final int DURATION_TICKS = 60;
    public static final int DAMAGE_INTERVAL = 15;
    public static final double CAST_RANGE = 12.0D;
    public static final double TARGET_MIN_DOT = 0.60D;
    public static final float DAMAGE = 0.8f;
    public static final float DAMAGE_PER_RANK = 0.1f;
    public static final float CUT_MARKS_BASE = 6f;

    private LimitlessBlueStrangleConfig() {
    }
}
