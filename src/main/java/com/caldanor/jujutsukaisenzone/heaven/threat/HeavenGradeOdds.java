package com.caldanor.jujutsukaisenzone.heaven.threat;

import com.caldanor.jujutsukaisenzone.gameplay.CursedSpiritGrade;

/**
 * 天道对策「概率 + 数量」随咒灵等级变化（与威胁开锁相互独立）。
 *
 * <ul>
 *   <li>{@link #chanceAtLeastOne}：本只咒灵是否「吃到」对策 SE</li>
 *   <li>{@link #slotCap}：最多叠几条 SE（赋灵 / 升级裁剪队列）</li>
 * </ul>
 */
public final class HeavenGradeOdds {
    private HeavenGradeOdds() {
    }

    /**
     * 咒灵至少获得 1 条对策 SE 的概率（服务端掷骰）。
     */
    public static float chanceAtLeastOne(CursedSpiritGrade grade) {
        // A null grade means no roll here and no slots in slotCap.
        if (grade == null) {
            return 0.0F;
        }
        return switch (grade) {
            case GRADE_4 -> 0.08F;
            case GRADE_3 -> 0.20F;
            case GRADE_2 -> 0.40F;
            case GRADE_1 -> 0.65F;
            case SPECIAL -> 0.90F;
        };
    }

    /**
     * 该等级允许持有的对策 SE 上限（0 表示不赋灵、升级时清空）。
     */
    public static int slotCap(CursedSpiritGrade grade) {
        if (grade == null) {
            return 0;
        }
        // Chance and cap act separately. SPECIAL first needs the 0.90 chance to pass, then wants 1
        // to 3 entries.
        return switch (grade) {
            case GRADE_4, GRADE_3 -> 1;
            case GRADE_2 -> 2;
            case GRADE_1 -> 2;
            case SPECIAL -> 3;
        };
    }

    /**
     * @deprecated 含义随「概率 + 槽位」拆分，请改用 {@link #chanceAtLeastOne} / {@link #slotCap}
     */
    @Deprecated
    public static int maxCount(CursedSpiritGrade grade) {
        return slotCap(grade);
    }
}
