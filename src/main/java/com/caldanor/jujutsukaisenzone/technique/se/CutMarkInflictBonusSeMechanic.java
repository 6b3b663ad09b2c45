/*
 * Supplies the multiplier an SE applies when cut marks are inflicted.
 */
package com.caldanor.jujutsukaisenzone.technique.se;

/** 切刻施加倍率。 */
public interface CutMarkInflictBonusSeMechanic extends SeMechanic {

    float inflictMultiplier();
}
