/*
 * Constants for the blue pull effect: lifetime, pull radius with a per-rank increment, the
 * distance where the owner stops being pulled, and damage radius, amount and interval. It also
 * holds caps for block pulling (sample attempts, blocks per wave, conversion spacing, strength)
 * and for the block ball's absorb distance and radius.
 */
package com.caldanor.jujutsukaisenzone.entity.data;

public final class LimitlessBlueConfig {
    public static final int LIFETIME_TICKS = 30;
    public static final double PULL_RADIUS = 20.0D;
    public static final double PULL_RADIUS_PER_RANK = 1.0D;
    public static final double OWNER_PULL_STOP_RADIUS = 1.75D;
    public static final double DAMAGE_RADIUS = 7.0D;
    public static final double PULL_STRENGTH = 0.99D;
    public static final float DAMAGE = 0.4f;
    public static final float DAMAGE_PER_RANK = 0.1f;
    public static final int DAMAGE_INTERVAL = 4;
    public static final int BLOCK_PULL_SAMPLE_ATTEMPTS = 192;
    public static final int BLOCK_PULL_MAX_PER_WAVE = 24;
    public static final int BLOCK_PULL_CONVERT_INTERVAL = 2;
    public static final double BLOCK_PULL_STRENGTH = 0.72D;
    public static final double BLOCK_PULL_DISTANCE_BONUS = 0.015D;
    public static final double BLOCK_BALL_ABSORB_DISTANCE = 1.35D;
    public static final int BLOCK_BALL_MAX_RADIUS = 5;

    private LimitlessBlueConfig() {
    }
}
