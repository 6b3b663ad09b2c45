/*
 * Supplies a cut-mark cap bonus scaled by max health, along with a soft cap.
 */
package com.caldanor.jujutsukaisenzone.technique.se;

/** 斩痕额外上限：按最大生命值折算刻划位。 */
public interface CutMarkCapBonusSeMechanic extends SeMechanic {

    float extraCapPerMaxHealth();

    int softCapMax();
}
