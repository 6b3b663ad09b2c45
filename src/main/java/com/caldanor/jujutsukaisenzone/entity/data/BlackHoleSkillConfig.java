/*
 * Constants for the black-hole skill: projectile speed and flight cap, zone duration and damage
 * spacing, radius factors, pull acceleration and spawn offset from the eye. Each damage value has
 * a separate per-rank increment.
 */
package com.caldanor.jujutsukaisenzone.entity.data;

public final class BlackHoleSkillConfig {
    public static final double FLIGHT_SPEED = 1.2D;
    public static final int MAX_FLIGHT_TICKS = 60;
    public static final int DURATION_TICKS = 100;
    public static final int DAMAGE_INTERVAL = 15;
    public static final double ZONE_RADIUS_FACTOR = 1.5D;
    public static final double SCRATCH_RADIUS_FACTOR = 1.2D;
    public static final double PULL_ACCELERATION = 0.08D;
    public static final double SPAWN_FROM_EYE = 1.5D;
    public static final float SCRATCH_DAMAGE = 0.4f;
    public static final float SCRATCH_DAMAGE_PER_RANK = 0.05f;
    public static final float DAMAGE = 0.5f;
    public static final float DAMAGE_PER_RANK = 0.08f;

    private BlackHoleSkillConfig() {
    }
}
