/*
 * Supplies cut-mark decay timing in ticks and the amount removed on each decay.
 */
package com.caldanor.jujutsukaisenzone.technique.se;

/** 斩痕衰减间隔与衰减量。 */
public interface CutMarkRecoverySeMechanic extends SeMechanic {

    int decayIntervalTicks();

    int decayAmount();
}
