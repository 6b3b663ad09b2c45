/*
 * Constants for the shrine projectile and its Fuga detonation. They cover charge time, range,
 * speed, minimum travel before collision counts, and anchor placement. The detonation uses a
 * 30-block damage radius, a 15-block block-break radius cleared in shells, a per-tick block cap,
 * per-tick damage and lifetime, plus screen shake and two flash layers. Each effect command is
 * paired with a remove command naming the same effect.
 */
package com.caldanor.jujutsukaisenzone.entity.data;

/** Tunable numbers for Sukuna's Shrine projectile (charge, travel, Fuga detonation). */
public final class ShrineFugaConfig {
    public static final int CHARGE_TICKS = 40;
    public static final double MAX_RANGE = 50.0D;
    public static final double PROJECTILE_SPEED = 2.0D;
    public static final double COLLISION_MIN_TRAVEL = 2.0D;
    public static final double ANCHOR_FORWARD_DISTANCE = 2.0D;
    public static final double ANCHOR_HEIGHT_RATIO = 0.55D;
    public static final double BOOM_RADIUS = 30.0D;
    public static final double BOOM_BLOCK_BREAK_RADIUS = 15.0D;
    public static final double BOOM_BLOCK_CLEAR_SHELL_STEP = 0.75D;
    /**
     * Caps block clearing at 600 per tick, so a large break radius is cleared over several ticks.
     */
    public static final int BOOM_BLOCK_CLEAR_MAX_BLOCKS_PER_TICK = 600;
    public static final float BOOM_DAMAGE_PER_TICK = 20.0F;
    public static final int BOOM_LIFETIME_TICKS = 60;
    public static final double BOOM_SCREEN_SHAKE_RADIUS = 55.0D;
    public static final int BOOM_SCREEN_SHAKE_TICKS = 80;
    public static final float BOOM_SCREEN_SHAKE_MAX_DEG = 11.0F;
    public static final int BOOM_WHITE_FLASH_TOTAL_TICKS = 10;
    public static final int BOOM_WHITE_FLASH_FADE_IN_TICKS = 2;
    /**
     * White flash fades in over 2 of 10 ticks with no fade-out, while the world layer below starts
     * at full and fades over all 16 ticks.
     */
    public static final int BOOM_WHITE_FLASH_FADE_OUT_TICKS = 0;
    public static final float BOOM_WHITE_FLASH_PEAK_ALPHA = 1.0F;
    public static final int BOOM_WORLD_LAYER_FLASH_TOTAL_TICKS = 16;
    public static final int BOOM_WORLD_LAYER_FLASH_FADE_IN_TICKS = 0;
    public static final int BOOM_WORLD_LAYER_FLASH_FADE_OUT_TICKS = 16;
    public static final float BOOM_WORLD_LAYER_FLASH_PEAK_ALPHA = 1.0F;
    public static final String PHOTON_FUGA_COMMAND = "photon fx photon:fuga entity @s 0 0 0 0 0 0 1 1 1 0 false false look";
    public static final String PHOTON_FUGA_REMOVE_COMMAND = "photon fx remove entity @s false photon:fuga";
    public static final String PHOTON_BOOM_COMMAND = "photon fx photon:fuga_boom entity @s";
    public static final String PHOTON_BOOM_REMOVE_COMMAND = "photon fx remove entity @s false photon:fuga_boom";

    private ShrineFugaConfig() {
    }
}
