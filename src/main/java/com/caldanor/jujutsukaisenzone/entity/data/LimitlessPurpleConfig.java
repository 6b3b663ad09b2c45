/*
 * Constants for the purple shot: charge time, arrow speed and zero spread, anchor placement as a
 * height ratio plus a forward distance, the two effect command strings, arrow spawn offsets,
 * block-erase radius and per-tick sphere damage.
 */
package com.caldanor.jujutsukaisenzone.entity.data;

/**
 * Tunable numbers for Gojo's Limitless Purple.
 */
public final class LimitlessPurpleConfig {
    public static final int CHARGE_TICKS = 46;
    public static final float ARROW_SPEED = 2f;
    public static final float ARROW_INACCURACY = 0f;
    public static final double ANCHOR_CHEST_HEIGHT_RATIO = 0.45D;
    public static final double ANCHOR_FORWARD_DISTANCE = 3.0D;
    public static final String PHOTON_ANCHOR_COMMAND = "photon fx photon:limitless_purple_mini_fire entity @s";
    public static final String PHOTON_ARROW_COMMAND = "photon fx photon:limitless_purple_mini entity @s";
    public static final double ARROW_SPAWN_FORWARD = 0.55D;
    public static final double ARROW_SPAWN_Y_OFFSET = 0.08D;
    public static final double ARROW_BLOCK_ERASE_RADIUS = 2.0D;
    /** Sphere damage each arrow deals per tick. */
    public static final float ARROW_SPHERE_DAMAGE_PER_TICK = 20.0F;

    private LimitlessPurpleConfig() {
    }
}
