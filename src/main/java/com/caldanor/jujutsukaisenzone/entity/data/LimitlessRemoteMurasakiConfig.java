/*
 * Timeline and tuning for the remote purple sequence: blue spawns, then red, the two converge, a
 * purple overlay follows, and the shot fires. Start ticks are absolute within the start phase:
 * blue at 20, red at 60, converge at 80, and the purple overlay at 100, which equals
 * START_DELAY_TICKS. Each overlay has total, fade-in and fade-out tick counts, a peak alpha and,
 * for blue and red, RGB channels in 0-255. Flight limits come from a chunk count converted by
 * SpecialEffectChunkForce, together with shared chunk-force options.
 */
package com.caldanor.jujutsukaisenzone.entity.data;

import com.caldanor.jujutsukaisenzone.entity.util.SpecialEffectChunkForce;

/**
 * Tunable numbers for Gojo's Limitless - Remote Murasaki
 * (blue/red spawn, converge, purple overlay, then fire).
 */
public final class LimitlessRemoteMurasakiConfig {
    public static final int START_DELAY_TICKS = 100;
    /**
     * Equal to START_DELAY_TICKS, so a held release and the automatic start both take 100 ticks.
     */
    public static final int HOLD_RELEASE_CHARGE_TICKS = 100;
    public static final int START_BLUE_SPAWN_TICK = 20;
    public static final int START_BLUE_OVERLAY_TOTAL_TICKS = 8;
    /**
     * For blue and red the fade-in and fade-out counts add up to the total (2 + 6 = 8); the purple
     * layers do not.
     */
    public static final int START_BLUE_OVERLAY_FADE_IN_TICKS = 2;
    public static final int START_BLUE_OVERLAY_FADE_OUT_TICKS = 6;
    public static final float START_BLUE_OVERLAY_PEAK_ALPHA = 0.45F;
    public static final int START_BLUE_OVERLAY_COLOR_R = 40;
    public static final int START_BLUE_OVERLAY_COLOR_G = 120;
    public static final int START_BLUE_OVERLAY_COLOR_B = 255;
    public static final int START_RED_SPAWN_TICK = 60;
    public static final int START_RED_OVERLAY_TOTAL_TICKS = 8;
    public static final int START_RED_OVERLAY_FADE_IN_TICKS = 2;
    public static final int START_RED_OVERLAY_FADE_OUT_TICKS = 6;
    public static final float START_RED_OVERLAY_PEAK_ALPHA = 0.45F;
    public static final int START_RED_OVERLAY_COLOR_R = 255;
    public static final int START_RED_OVERLAY_COLOR_G = 40;
    public static final int START_RED_OVERLAY_COLOR_B = 40;
    public static final int START_CONVERGE_TICK = 80;
    public static final int START_PURPLE_OVERLAY_TICK = 100;
    public static final int START_PURPLE_FULLSCREEN_TOTAL_TICKS = 6;
    /**
     * Fullscreen purple fades in over 2 of its 6 ticks with no fade-out; the world layer below
     * starts at full with 0 fade-in and fades over 12 of 16 ticks.
     */
    public static final int START_PURPLE_FULLSCREEN_FADE_IN_TICKS = 2;
    public static final int START_PURPLE_FULLSCREEN_FADE_OUT_TICKS = 0;
    public static final float START_PURPLE_FULLSCREEN_PEAK_ALPHA = 0.55F;
    public static final int START_PURPLE_WORLD_LAYER_TOTAL_TICKS = 16;
    public static final int START_PURPLE_WORLD_LAYER_FADE_IN_TICKS = 0;
    public static final int START_PURPLE_WORLD_LAYER_FADE_OUT_TICKS = 12;
    public static final float START_PURPLE_WORLD_LAYER_PEAK_ALPHA = 0.55F;
    public static final int START_SCREEN_SHAKE_TICKS = 10;
    public static final float START_SCREEN_SHAKE_MAX_DEG = 3.0F;
    public static final double FLIGHT_SCREEN_SHAKE_RADIUS = 32.0D;
    public static final int FLIGHT_SCREEN_SHAKE_INTERVAL_TICKS = 20;
    public static final int FLIGHT_SCREEN_SHAKE_DURATION_TICKS = 60;
    public static final float FLIGHT_SCREEN_SHAKE_MAX_AMPLITUDE = 8.0F;
    public static final double START_CENTER_FORWARD = 3.0D;
    public static final double START_SIDE_OFFSET = 2.5D;
    public static final String PHOTON_START_BLUE_COMMAND = "photon fx photon:remote_murasaki_bule entity @s 0 0 0 0 0 0 0.6 0.6 0.6 0 true false none";
    public static final String PHOTON_START_RED_COMMAND = "photon fx photon:remote_murasaki_red entity @s 0 0 0 0 0 0 0.6 0.6 0.6 0 true false none";
    /**
     * At 0.125 per tick, a distance equal to START_SIDE_OFFSET (2.5) takes 20 ticks, the same as
     * the gap from START_CONVERGE_TICK 80 to START_PURPLE_OVERLAY_TICK 100.
     */
    public static final double START_CONVERGE_SPEED_PER_TICK = 0.125D;
    public static final int FIRE_DELAY_TICKS = 40;
    public static final double FIRE_ANCHOR_HEIGHT_RATIO = 0.45D;
    public static final double FIRE_ANCHOR_FORWARD_DISTANCE = 5.0D;
    public static final String PHOTON_COMMAND = "photon fx photon:remote_murasaki_purple entity @s";
    public static final float ARROW_SPEED = 3f;
    public static final double ARROW_SPAWN_FORWARD = 1.2D;
    public static final double ARROW_SPAWN_Y_OFFSET = 0.0D;
    public static final double ARROW_BLOCK_ERASE_RADIUS = 7.0D;
    /** Sphere damage each arrow deals per tick. */
    public static final float ARROW_SPHERE_DAMAGE_PER_TICK = 20.0F;
    public static final int MAX_FLIGHT_CHUNK_COUNT = 64;
    /**
     * Zero, so rank adds no chunks to the flight limit.
     */
    public static final double MAX_FLIGHT_CHUNK_COUNT_PER_RANK = 0.0D;
    /**
     * Computed once during class initialization from MAX_FLIGHT_CHUNK_COUNT, a compile-time
     * constant that is already set. Editing the chunk count changes this distance too.
     */
    public static final double MAX_FLIGHT_DISTANCE = SpecialEffectChunkForce.blocksFromChunks(
            MAX_FLIGHT_CHUNK_COUNT);
    /**
     * Built once from the defaults and shared by every reader of this field.
     */
    public static final SpecialEffectChunkForce.Options CHUNK_FORCE_OPTIONS =
            SpecialEffectChunkForce.Options.defaults();

    private LimitlessRemoteMurasakiConfig() {
    }
}
