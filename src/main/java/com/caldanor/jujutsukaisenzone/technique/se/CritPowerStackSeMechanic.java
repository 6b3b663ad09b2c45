/*
 * Supplies the per-stack damage bonus, stack cap and duration in ticks for a crit-driven stacking
 * SE.
 */
package com.caldanor.jujutsukaisenzone.technique.se;

/** 暴击累层伤害加成。 */
public interface CritPowerStackSeMechanic extends SeMechanic {

    /** 每层伤害加成。 */
    double bonusPerStack();

    int maxStacks();

    int durationTicks();
}
