/*
 * Supplies the extra base cut-mark count that an SE grants.
 */
package com.caldanor.jujutsukaisenzone.technique.se;

/** 斩痕基础刻划位加成。 */
public interface CutMarkBaseBonusSeMechanic extends SeMechanic {

    float bonusBaseMarks();
}
