/*
 * Per-point coefficients that scale a shikigami's stats from its owner's physical and technique
 * values, grouped into one immutable record.
 */
package com.caldanor.jujutsukaisenzone.technique.skill.tenshadows;

/** 式神按术师能力值获得的加成系数。 */
public record TenShadowsOwnerScaling(
        double physicalPowerPerOwnerPhysical,
        double techniquePowerPerOwnerTechnique,
        double maxHealthPerOwnerPhysical,
        double armorPerOwnerPhysical,
        double physicalResistancePerOwnerPhysical,
        double techniqueResistancePerOwnerTechnique,
        double physicalPenetrationPerOwnerPhysical,
        double techniquePenetrationPerOwnerTechnique) {
    /**
     * Shared default: power grows 0.35 per owner point and max health 0.12 per point.
     */
    public static final TenShadowsOwnerScaling DEFAULT = new TenShadowsOwnerScaling(
            0.35,
            0.35,
            0.12,
            0.02,
            0.02,
            0.03,
            0.02,
            0.02);
}
