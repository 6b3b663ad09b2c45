/*
 * Builds a random SePenalty from three draws on the same RandomSource: a value group, a panel stat
 * belonging to that group, and an amount within the group's range for the given grade.
 */
package com.caldanor.jujutsukaisenzone.technique.se;

import com.caldanor.jujutsukaisenzone.item.CursedObjectGrade;

import java.util.List;

import net.minecraft.util.RandomSource;

public final class SePenaltyAmountTable {
    private SePenaltyAmountTable() {}

    public static SePenalty roll(CursedObjectGrade grade, RandomSource random) {
        SePenaltyAmountGroup[] groups = SePenaltyAmountGroup.values();
        SePenaltyAmountGroup group = groups[random.m_188503_(groups.length)];
        List<PanelStat> stats = PanelStat.byAmountGroup(group);
        // If no stat belongs to the drawn group, every PanelStat becomes eligible so the pick
        // below has candidates.
        if (stats.isEmpty()) {
            stats = List.of(PanelStat.values());
        }
        PanelStat stat = stats.get(random.m_188503_(stats.size()));
        int min = group.minInclusive(grade);
        int max = group.maxInclusive(grade);
        // The argument is the count of values in min..max, e.g. POWER at RARE gives 10 - 6 + 1 =
        // 5. Math.max keeps it at least 1 should max fall below min.
        int amount = min + random.m_188503_(Math.max(1, max - min + 1));
        return new SePenalty(stat, amount);
    }
}
