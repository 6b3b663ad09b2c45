/*
 * Constants for the red shot. They cover the arrow's delay, speed and zero spread; two effect
 * command strings; charge-position offsets split into early and late phases; spawn offsets;
 * explosion power, which gains 2 per rank on a base of 14; knockback radius and force; and caps
 * for extra explosion emitters and launched blocks.
 */
package com.caldanor.jujutsukaisenzone.entity.data;

/**
 * Tunable numbers for Gojo's Reverse Cursed Technique - Red (newaka explosive arrow).
 */
public final class LimitlessRedConfig {
    public static final int ARROW_DELAY_TICKS = 50;
    public static final float ARROW_SPEED = 4f;
    public static final float ARROW_INACCURACY = 0f;
    public static final String PHOTON_FLYOBJ_COMMAND = "photon fx photon:limitless_newaka_flyobj entity @s";
    public static final String PHOTON_EXPLOSION_COMMAND = "photon fx photon:limitless_newaka_explostion_somke entity @s";
    /**
     * Tick count at which the EARLY charge offset gives way to the LATE forward and downward
     * offsets.
     */
    public static final int CHARGE_OFFSET_PHASE_SWITCH_TICKS = 32;
    public static final double CHARGE_FORWARD_OFFSET_EARLY = 0.50D;
    public static final double CHARGE_FORWARD_OFFSET_LATE = 1.00D;
    public static final double CHARGE_DOWN_OFFSET_LATE = 0.35D;
    public static final double CHARGE_POSITION_LEFT_OFFSET = 0.25D;
    public static final double SPAWN_FROM_EYE = 1.8D;
    public static final double SPAWN_Y_OFFSET = -0.28D;
    public static final double ARROW_SPAWN_FORWARD = 0.8D;
    public static final double ARROW_SPAWN_Y_OFFSET = 0.12D;
    public static final float ARROW_EXPLOSION_POWER = 14.0F;
    public static final float EXPLOSION_POWER_PER_RANK = 2.0F;
    public static final double ARROW_KNOCKBACK_RADIUS = 18.0D;
    /**
     * Zero, so any per-rank addition to the knockback radius adds nothing.
     */
    public static final double KNOCKBACK_RADIUS_PER_RANK = 0.0D;
    public static final double ARROW_KNOCKBACK_BASE = 3.2D;
    public static final double ARROW_KNOCKBACK_UP = 1.15D;
    public static final int ARROW_POST_EXPLOSION_LIFE_TICKS = 10;
    public static final int EXTRA_TNT_EXPLOSION_EMITTER_COUNT = 3;
    public static final int EXTRA_TNT_EXPLOSION_BURST_COUNT = 32;
    public static final double EXTRA_TNT_EXPLOSION_BURST_SPREAD = 1.20D;
    /**
     * Caps how many blocks get launched; blocks closer than BLOCK_LAUNCH_MIN_DISTANCE are left
     * out.
     */
    public static final int BLOCK_LAUNCH_MAX_COUNT = 32;
    public static final double BLOCK_LAUNCH_MIN_DISTANCE = 1.5D;
    public static final double BLOCK_LAUNCH_SPEED = 2.8D;
    public static final double BLOCK_LAUNCH_UP_SPEED = 1.15D;
    /** Hurt damage per unit of launch distance for launched blocks. */
    public static final float BLOCK_LAUNCH_HURT_DAMAGE_PER_DISTANCE = 2.0F;
    public static final int BLOCK_LAUNCH_HURT_MAX = 40;

    private LimitlessRedConfig() {
    }
}
