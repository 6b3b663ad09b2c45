/*
 * Counts how many ranks a living entity stands above a baseline grade. A player's rank comes from
 * its cursed grade data and another entity's rank from its AI technique stats. The per-skill
 * growth formulas share this step count.
 */
package com.caldanor.jujutsukaisenzone.technique.scaling;

import com.caldanor.jujutsukaisenzone.entity.combat.AiTechniqueStats;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedGradeData;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public final class SkillGrowthSteps {
    private SkillGrowthSteps() {
    }

    /** 阶数高出基线的步数：玩家取咒术等级，AI 取术式统计阶数，都没有时为 0。 */
    public static int stepsAboveBaseline(@Nullable LivingEntity owner, int baselineGrade) {
        int rank;
        if (owner instanceof Player player) {
            rank = PlayerCursedGradeData.getRank(player);
        } else if (AiTechniqueStats.has(owner)) {
            rank = AiTechniqueStats.rank(owner);
        } else {
            return 0;
        }
        // Clamped at zero so a rank below baseline never yields negative steps. Example: rank 3
        // with baseline 1 gives 2.
        return Math.max(0, rank - baselineGrade);
    }

    public static int stepsAboveBaseline(@Nullable LivingEntity owner) {
        // Default baseline grade is 1.
        return stepsAboveBaseline(owner, 1);
    }
}
