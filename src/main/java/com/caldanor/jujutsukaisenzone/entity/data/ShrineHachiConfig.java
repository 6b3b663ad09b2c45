/*
 * Holds the Hachi slash constants: a 60-tick lifetime, damage every 5 ticks with a base and a
 * per-rank amount, and the command strings that mount and remove its visual effect on the entity
 * running them.
 */
package com.caldanor.jujutsukaisenzone.entity.data;

public final class ShrineHachiConfig {

    private ShrineHachiConfig() {
    }

    public static final int LIFETIME_TICKS = 60;

    public static final int DAMAGE_INTERVAL = 5;

    public static final float DAMAGE = 0.25F;

    public static final float DAMAGE_PER_RANK = 0.1F;

    public static final String PHOTON_MOUNT = "photon fx photon:slash_hachi entity @s 0 0 0 0 0 0 0.5 0.5 0.5 0 false false none";

    public static final String PHOTON_REMOVE = "photon fx remove entity @s false photon:slash_hachi";
}
