/*
 * Fixed tuning values for the black flash effect: effect lifetime, a delayed shockwave with its
 * radius, block-destroy chance and damage, the effect command string, and camera-shake length and
 * strength.
 */
package com.caldanor.jujutsukaisenzone.entity.data;

public final class BlackFlashConfig {
    public static final int FX_LIFETIME_TICKS = 30;
    public static final int SHOCKWAVE_DELAY_TICKS = 10;
    public static final int SHOCKWAVE_RADIUS = 3;
    public static final double SHOCKWAVE_DESTROY_CHANCE = 0.30D;
    public static final float SHOCKWAVE_DAMAGE = 0.5f;
    public static final String PHOTON_COMMAND = "photon fx photon:black_flash entity @s 0 0 0 0 0 0 1 1 1 0 false false look";
    // Screen-FX tuning: camera shake.
    public static final int SCREEN_SHAKE_DURATION_TICKS = 40;
    public static final float SCREEN_SHAKE_MAX_DEGREES = 14.0F;

    private BlackFlashConfig() {
    }
}
