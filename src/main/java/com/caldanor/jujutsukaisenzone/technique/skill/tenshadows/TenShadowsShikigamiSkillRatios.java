/*
 * Holds one float coefficient per shikigami skill as public constants on a class that cannot be
 * instantiated. Values run from 0.2 for the toad's restrain up to 1.2 for the max elephant's
 * meteor, the largest in the table.
 */
package com.caldanor.jujutsukaisenzone.technique.skill.tenshadows;

/** 式神各技能的数值系数。 */
public final class TenShadowsShikigamiSkillRatios {
    /**
     * The private constructor blocks instances; only the static constants are meant to be read.
     */
    private TenShadowsShikigamiSkillRatios() {
    }

    public static final float DIVINE_DOGS_BITE = 0.35F;
    public static final float DIVINE_DOGS_POUNCE = 0.5F;
    public static final float TOAD_RESTRAIN = 0.2F;
    public static final float NUE_LIGHTNING = 0.65F;
    public static final float NUE_DIVE = 0.6F;
    public static final float GREAT_SERPENT_AMBUSH = 0.8F;
    public static final float PIERCING_OX_CHARGE = 0.9F;
    public static final float MAX_ELEPHANT_RAM = 0.55F;
    public static final float MAX_ELEPHANT_WATER_JET = 0.6F;
    public static final float MAX_ELEPHANT_METEOR = 1.2F;
    public static final float MAHORAGA_SLAM = 0.85F;
    public static final float MAHORAGA_LAUNCH = 0.65F;
    public static final float MAHORAGA_THROW = 0.75F;
    public static final float MAHORAGA_PUNCH_HIT = 0.35F;
    public static final float MAHORAGA_SWORD = 0.55F;
    /**
     * The wheel slash and sonic skills share the top Mahoraga coefficient of 1.0.
     */
    public static final float MAHORAGA_WHEEL_SLASH = 1.0F;
    public static final float MAHORAGA_SONIC = 1.0F;
    public static final float MAHORAGA_RIDE_PUNCH = 0.7F;
    public static final float MAHORAGA_RIDE_KICK = 0.6F;
}
