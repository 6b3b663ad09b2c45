/*
 * Decides whether a player picks up the reverse technique when taking damage, and raises the odds
 * through study books. tryLearnFromDamage runs a chain of early returns (positive damage, not yet
 * learned, max cursed energy above the threshold, low-HP state under the configured black-flash
 * threshold) and then rolls against getLearnChance. getLearnChance adds the book bonus to the base
 * rate before the innate-talent adjustment. tryUseStudybook only increments the stored use count
 * that getLearnChance later reads, so book reads change future rolls and never grant the technique
 * themselves.
 */
package com.caldanor.jujutsukaisenzone.technique;

import com.caldanor.jujutsukaisenzone.Config;
import com.caldanor.jujutsukaisenzone.player.PlayerBlackFlashData;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerReverseTechniqueData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 反转术式学习逻辑。
 * <p>
 * 学习判定在<b>玩家受到伤害</b>时触发。
 * <p>
 * 两项学习硬条件：
 * <ol>
 *   <li>最大咒力 &gt; 1000；</li>
 *   <li>处于黑闪低血态（生命值低于配置阈值）。</li>
 * </ol>
 * <p>
 * 满足后判定成功概率：<br>
 * {@code 基础 0.8% + 反转术式天赋学习书累计 (0~3) × 2.0%}，再经天生天赋调整。
 */
public final class ReverseTechniqueLearnLogic {

    /** 反转术式最大咒力门槛（严格大于）。 */
    public static final int MIN_MAX_CURSED_ENERGY_EXCLUSIVE = 1000;

    /** 基础每次受伤判定概率：0.8%。 */
    public static final double BASE_LEARN_CHANCE = 0.008;

    /** 每次使用反转术式天赋学习书 +2.0%。 */
    public static final double STUDYBOOK_BONUS_PER_USE = 0.02;

    /** 反转术式天赋学习书上限：+3 次 = +6%。 */
    public static final int MAX_STUDYBOOK_USES = 3;

    private ReverseTechniqueLearnLogic() {
    }

    /** 反转术式最大咒力前置是否满足（> 1000）。 */
    public static boolean meetsCursedEnergyPrerequisite(Player player) {
        return PlayerCursedEnergyData.getMax(player) > MIN_MAX_CURSED_ENERGY_EXCLUSIVE;
    }

    /** 反转术式天赋学习书已累计使用次数 [0, {@value #MAX_STUDYBOOK_USES}]。 */
    public static int getStudybookBoostUses(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return PlayerReverseTechniqueData.getStudybookBoostUses(serverPlayer);
        }
        // Non-server players have no stored count, so for them getLearnChance starts from the base
        // rate only.
        return 0;
    }

    /** 当前每次受伤判定的实际概率（基础 + 天赋书 + 天生天赋加成）。 */
    public static double getLearnChance(Player player) {
        // Example: two book uses give 0.008 + 2 × 0.02 = 0.048, a 4.8% chance before the talent
        // adjustment; three uses cap this at 6.8%.
        double chance = BASE_LEARN_CHANCE + getStudybookBoostUses(player) * STUDYBOOK_BONUS_PER_USE;
        return InnateTalentData.geniusLearnChance(player, chance);
    }

    /**
     * 玩家受伤时调用：若满足所有条件，按概率判定习得反转术式。
     * <p>
     * 条件顺序：已习得 → 最大咒力门槛 → 黑闪低血态前置 → 概率判定。
     */
    public static void tryLearnFromDamage(ServerPlayer player, float damageAmount) {
        // Zero or negative damage never counts as a learning attempt.
        if (damageAmount <= 0) {
            return;
        }
        if (PlayerReverseTechniqueData.hasReverseTechnique(player)) {
            return;
        }
        if (!meetsCursedEnergyPrerequisite(player)) {
            return;
        }
        if (!PlayerBlackFlashData.isLowHp(player, Config.blackFlashLowHpThreshold)) {
            return;
        }
        // A roll at or above the chance fails, so with a chance of 0.048 only rolls below 0.048
        // lead to learn.
        if (player.m_217043_().m_188500_() >= getLearnChance(player)) {
            return;
        }
        learn(player);
    }

    /** 直接习得反转术式。 */
    public static void learn(ServerPlayer player) {
        PlayerReverseTechniqueData.setLearned(player, true);
        player.m_213846_(Component.m_237115_("message.jujutsukaisenzone.reverse_technique.learned"));
    }

    /**
     * 尝试使用反转术式天赋学习书。
     *
     * @return 是否成功消耗学习书
     */
    public static boolean tryUseStudybook(ServerPlayer player) {
        if (PlayerReverseTechniqueData.hasReverseTechnique(player)) {
            player.m_213846_(Component.m_237115_("message.jujutsukaisenzone.reverse_studybook.already_learned"));
            return false;
        }
        int uses = PlayerReverseTechniqueData.getStudybookBoostUses(player);
        if (uses >= MAX_STUDYBOOK_USES) {
            player.m_213846_(Component.m_237115_("message.jujutsukaisenzone.reverse_studybook.max_uses"));
            return false;
        }
        int newUses = uses + 1;
        PlayerReverseTechniqueData.setStudybookBoostUses(player, newUses);
        // The message key is suffixed with the new count, so keys read_1 to read_3 are needed for
        // the three allowed uses.
        player.m_213846_(Component.m_237115_(
                "message.jujutsukaisenzone.reverse_studybook.read_" + newUses));
        return true;
    }
}
