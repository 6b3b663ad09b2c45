/*
 * Holds two power totals with their per-source breakdowns; resolved() treats any negative total as
 * not yet known.
 */
package com.caldanor.jujutsukaisenzone.player;

import java.util.List;

/**
 * 体术强度与术式强度，以及各自的构成明细。客户端只有同步来的两个总值，没有明细；
 * 尚未同步时两值为 -1。
 */
public record CombatPowerStats(int physicalPower, int techniquePower,
                               List<Contribution> physicalBreakdown, List<Contribution> techniqueBreakdown) {

    /**
     * Builds a totals-only instance whose breakdowns are empty immutable lists.
     */
    public CombatPowerStats(int physicalPower, int techniquePower) {
        this(physicalPower, techniquePower, List.of(), List.of());
    }

    /** 是否已有统计数据（客户端未同步时为 false）。 */
    public boolean resolved() {
        return physicalPower >= 0 && techniquePower >= 0;
    }

    public record Contribution(String label, int amount) {}
}
