/*
 * Bundles one shikigami type's base stats into an immutable record; EMPTY is a row with 20.0 max
 * health and every other stat zero.
 */
package com.caldanor.jujutsukaisenzone.technique.skill.tenshadows;

/** 单类式神的基础属性包。 */
public record TenShadowsShikigamiStatRow(
        double maxHealth,
        double armor,
        double physicalResistance,
        double techniqueResistance,
        double physicalPenetration,
        double techniquePenetration,
        int physicalPower,
        int techniquePower) {

    public static final TenShadowsShikigamiStatRow EMPTY = new TenShadowsShikigamiStatRow(
            20.0,
            0,
            0,
            0,
            0,
            0,
            0,
            0);
}
