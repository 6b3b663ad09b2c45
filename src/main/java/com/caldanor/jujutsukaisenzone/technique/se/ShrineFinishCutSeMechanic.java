package com.caldanor.jujutsukaisenzone.technique.se;

/** 屠神落：普攻标记与远距施放 */
public interface ShrineFinishCutSeMechanic extends SeMechanic {
    /** 普攻命中后追踪标记的持续 tick */
    int markDurationTicks();

    /** 远距施放的最大距离（方块） */
    double remoteCastRange();
}
