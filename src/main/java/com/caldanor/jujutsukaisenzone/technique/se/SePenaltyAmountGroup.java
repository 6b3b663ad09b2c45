/*
 * Gives, for each value group and cursed-object grade, the inclusive range from which a penalty
 * amount is drawn. SePenaltyAmountTable picks a group and reads its bounds for the item's grade.
 */
package com.caldanor.jujutsukaisenzone.technique.se;

import com.caldanor.jujutsukaisenzone.item.CursedObjectGrade;

public enum SePenaltyAmountGroup {
    /**
     * Arguments run common min/max, rare min/max, then special min/max. Each grade's minimum
     * equals the previous grade's maximum, e.g. POWER 3–6, 6–10, 10–16.
     */
    POWER(3, 6, 6, 10, 10, 16),
    PERCENT(2, 4, 4, 7, 7, 11),
    RESOURCE(4, 8, 8, 14, 14, 22);

    private final int commonMin;
    private final int commonMax;
    private final int rareMin;
    private final int rareMax;
    private final int specialMin;
    private final int specialMax;

    SePenaltyAmountGroup(int commonMin, int commonMax, int rareMin, int rareMax, int specialMin, int specialMax) {
        this.commonMin = commonMin;
        this.commonMax = commonMax;
        this.rareMin = rareMin;
        this.rareMax = rareMax;
        this.specialMin = specialMin;
        this.specialMax = specialMax;
    }

    public int minInclusive(CursedObjectGrade grade) {
        // A null grade is read as COMMON, so RESOURCE with no grade gives 4 here and 8 from
        // maxInclusive.
        return switch (grade == null ? CursedObjectGrade.COMMON : grade) {
            case COMMON -> commonMin;
            case RARE -> rareMin;
            case SPECIAL -> specialMin;
        };
    }

    public int maxInclusive(CursedObjectGrade grade) {
        return switch (grade == null ? CursedObjectGrade.COMMON : grade) {
            case COMMON -> commonMax;
            case RARE -> rareMax;
            case SPECIAL -> specialMax;
        };
    }
}
