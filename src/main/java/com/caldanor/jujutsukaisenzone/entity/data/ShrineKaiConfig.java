/*
 * Holds the Kai slash tuning constants: a launch delay in ticks, the arrow and projectile speeds,
 * a projectile range of 50, the column's size and its damage (a base plus a per-rank amount), a
 * tick count for after arrival, and the command strings that play the arrival effects and attach
 * or remove the projectile's visual on the entity running them.
 */
package com.caldanor.jujutsukaisenzone.entity.data;

public final class ShrineKaiConfig {

    private ShrineKaiConfig() {
    }

    public static final int LAUNCH_DELAY_TICKS = 8;

    public static final double ARROW_SPEED = 10.0;

    public static final double FLYOBJ_MAX_RANGE = 50.0;
    public static final double FLYOBJ_SPEED = 10.0;

    public static final int COLUMN_HEIGHT = 8;

    public static final double COLUMN_RADIUS = 1.5;

    public static final float COLUMN_DAMAGE = 0.5F;

    public static final float COLUMN_DAMAGE_PER_RANK = 0.1F;

    public static final int ARRIVAL_POST_PHOTON_TICKS = 40;

    public static final String PHOTON_KAI_ARRIVAL = "photon fx photon:slash_kai_1 entity @s 0 0 0 0 0 0 1 1 1 0 false false look";
    public static final String PHOTON_KAI_2_ARRIVAL = "photon fx photon:slash_kai_2 entity @s 0 0 0 0 0 0 1 1 1 0 false false look";

    public static final String PHOTON_FLYOBJ_MOUNT = "photon fx photon:slash_kai_flyobj entity @s 0 0 0 0 0 0 1 1 1 0 false false look";
    public static final String PHOTON_FLYOBJ_REMOVE = "photon fx remove entity @s false photon:slash_kai_flyobj";
}
