/*
 * Five cursed spirit grades ranked from 1 (GRADE_4) up to 5 (SPECIAL). They can be looked up by
 * rank, by spawn grade or by typed text. The spawn-grade mapping never yields GRADE_4, because the
 * spawn grade enum has no such constant.
 */
package com.caldanor.jujutsukaisenzone.gameplay;

import org.jetbrains.annotations.Nullable;

public enum CursedSpiritGrade {
    GRADE_4(1, "四级"),
    GRADE_3(2, "三级"),
    GRADE_2(3, "二级"),
    GRADE_1(4, "一级"),
    SPECIAL(5, "特级");

    private final int rank;
    private final String displayName;

    CursedSpiritGrade(int rank, String displayName) {
        this.rank = rank;
        this.displayName = displayName;
    }

    public int rank() {
        return rank;
    }

    public String displayName() {
        return displayName;
    }

    @Nullable
    public static CursedSpiritGrade fromRank(int rank) {
        // This is the inverse of the constructor's rank argument. Anything outside 1..5, including
        // 0 and negatives, gives null.
        return switch (rank) {
            case 5 -> SPECIAL;
            case 4 -> GRADE_1;
            case 3 -> GRADE_2;
            case 2 -> GRADE_3;
            case 1 -> GRADE_4;
            default -> null;
        };
    }

    /** Maps a barrier spawn grade to the grade of the same name. */
    public static CursedSpiritGrade fromSpawnGrade(CurseSpiritSpawnGrade spawnGrade) {
        // The switch covers every spawn grade constant, so it needs no default and returns a grade
        // for any non-null argument.
        return switch (spawnGrade) {
            case GRADE_3 -> GRADE_3;
            case GRADE_2 -> GRADE_2;
            case GRADE_1 -> GRADE_1;
            case SPECIAL -> SPECIAL;
        };
    }

    @Nullable
    public static CursedSpiritGrade fromInput(@Nullable String raw) {
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        return switch (raw) {
            // The keys are the spawn grade parser's keys plus the grade_4 forms. A digit here is a
            // grade number, not a rank: "1" gives GRADE_1 (rank 4), and "0" gives SPECIAL (rank
            // 5).
            case "特级", "special", "0" -> SPECIAL;
            case "一级", "grade_1", "1" -> GRADE_1;
            case "二级", "grade_2", "2" -> GRADE_2;
            case "三级", "grade_3", "3" -> GRADE_3;
            case "四级", "grade_4", "4" -> GRADE_4;
            default -> null;
        };
    }
}
