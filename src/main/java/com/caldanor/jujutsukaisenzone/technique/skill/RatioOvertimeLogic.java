/*
 * Gives players a damage multiplier based on the time of day, but only when they have the Ratio
 * technique, have unlocked ratio_overtime_vow and have not broken the vow. Day ticks below
 * WORK_DAYTIME_END count as work time at 0.95×. Later ticks count as overtime, at 1.1× plus 0.02
 * per ratio_overtime upgrade step, and also enable canUseAbsolution.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.player.PlayerRatioOvertimeData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeLogic;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * 加班束缚逻辑。
 * <p>按一天中的时间划分工作时间与加班时间：工作时间输出伤害 0.95×，加班时间输出伤害提高并可使用相关能力。
 */
public final class RatioOvertimeLogic {

    public static final long WORK_DAYTIME_END = 12_000L;
    public static final float WORK_DAMAGE_MULT = 0.95f;
    public static final float OVERTIME_DAMAGE_MULT = 1.1f;

    private RatioOvertimeLogic() {
    }

    public static boolean hasVowUnlocked(Player player) {
        return SkillUnlockLogic.isSkillUnlockedById(player, "ratio", "ratio_overtime_vow");
    }

    public static boolean isScheduleActive(Player player) {
        return PlayerTechniqueData.isRatio(player)
                && hasVowUnlocked(player)
                && !PlayerRatioOvertimeData.isVowBroken(player);
    }

    public static boolean isWorkHours(Level level) {
        // Wraps the value into 0..23999; Java's % keeps the sign, so -1000 % 24000 is -1000, which
        // becomes 23000 (overtime).
        long t = level.m_46468_() % 24000L;
        if (t < 0L) {
            t += 24000L;
        }
        return t < WORK_DAYTIME_END;
    }

    public static boolean isOvertimeHours(Level level) {
        return !isWorkHours(level);
    }

    public static boolean canUseAbsolution(Player player) {
        return isScheduleActive(player) && isOvertimeHours(player.m_9236_());
    }

    /** 输出伤害乘数：工作时间 0.95×，加班时间随升级提高。 */
    public static float outgoingDamageMultiplier(Player attacker) {
        // Players without an active schedule keep plain 1.0 damage.
        if (!isScheduleActive(attacker)) {
            return 1.0f;
        }
        if (isWorkHours(attacker.m_9236_())) {
            return WORK_DAMAGE_MULT;
        }
        return overtimeDamageMult(attacker);
    }

    /**
     * This value does not check the schedule; for example, 3 upgrade steps give 1.1 + 0.06 = 1.16.
     */
    public static float overtimeDamageMult(Player attacker) {
        return OVERTIME_DAMAGE_MULT + 0.02f * SkillUpgradeLogic.upgradeSteps(attacker, "ratio", "ratio_overtime");
    }
}
