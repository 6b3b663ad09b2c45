/*
 * Supplies how many seconds a melee crit sets the target on fire.
 */
package com.caldanor.jujutsukaisenzone.technique.se;

/** 近战暴击点燃目标。 */
public interface MartialCritSeMechanic extends SeMechanic {

    int igniteSeconds();
}
