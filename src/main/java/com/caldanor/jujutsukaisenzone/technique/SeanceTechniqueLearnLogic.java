/*
 * Counts seance study-book reads for a player in the Nether and grants the beginner seance level
 * once the count reaches the talent-adjusted requirement. tryUseStudybook rejects use outside the
 * Nether or after learning, increments the stored count, and calls learn as soon as the new count
 * meets the requirement. learn itself returns early when the player has already learned, so it
 * never overwrites an existing level.
 */
package com.caldanor.jujutsukaisenzone.technique;

import com.caldanor.jujutsukaisenzone.player.PlayerSeanceTechniqueData;
import com.caldanor.jujutsukaisenzone.player.SeanceTechniqueLevel;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * 降灵术学习逻辑：阅读降灵术天赋学习书无概率，只记录累计次数，
 * 达到所需次数（基础 {@value #MAX_STUDYBOOK_READS} 次，受天生天赋调整）后直接习得初级降灵术。
 * 阅读需在地狱维度中进行。
 */
public final class SeanceTechniqueLearnLogic {

    /** 降灵术天赋学习书基础所需阅读次数。 */
    public static final int MAX_STUDYBOOK_READS = 3;

    private SeanceTechniqueLearnLogic() {
    }

    /** 降灵术仅能在地狱维度学习，判定玩家当前是否在地狱。 */
    public static boolean isInNether(ServerPlayer player) {
        // Compares the current level's dimension key by reference against the Nether key.
        return player.m_284548_().m_46472_() == Level.f_46429_;
    }

    /**
     * 尝试使用一本降灵术天赋学习书（仅地狱维度）。
     * <p>累计达到所需次数时习得初级降灵术，此后学习书不可再用。
     *
     * @return 是否成功消耗学习书
     */
    public static boolean tryUseStudybook(ServerPlayer player) {
        if (!isInNether(player)) {
            player.m_213846_(Component.m_237115_("message.jujutsukaisenzone.soul_studybook.wrong_dimension"));
            return false;
        }
        if (PlayerSeanceTechniqueData.hasLearned(player)) {
            player.m_213846_(Component.m_237115_("message.jujutsukaisenzone.soul_studybook.already_learned"));
            return false;
        }
        int reads = PlayerSeanceTechniqueData.getStudybookReadCount(player);
        // 天生天赋可调整所需阅读次数
        int required = InnateTalentData.geniusRequiredReads(player, MAX_STUDYBOOK_READS);
        // The required count can differ from 3 after the innate-talent adjustment. Any count
        // already at or above it learns the technique without consuming the book.
        if (reads >= required) {
            learn(player);
            player.m_213846_(Component.m_237115_("message.jujutsukaisenzone.soul_studybook.max_uses"));
            return false;
        }
        // Example: with a requirement of 3, reads 0→1 and 1→2 only show messages, while 2→3 also
        // grants the technique on that same read.
        int newReads = reads + 1;
        PlayerSeanceTechniqueData.setStudybookReadCount(player, newReads);
        player.m_213846_(Component.m_237115_(
                "message.jujutsukaisenzone.soul_studybook.read_" + newReads));
        if (newReads >= required) {
            learn(player);
        }
        return true;
    }

    private static void learn(ServerPlayer player) {
        // This guard makes repeat calls do nothing, so both grant paths in tryUseStudybook cannot
        // reset the level to BEGINNER.
        if (PlayerSeanceTechniqueData.hasLearned(player)) {
            return;
        }
        PlayerSeanceTechniqueData.setLevel(player, SeanceTechniqueLevel.BEGINNER);
        player.m_213846_(Component.m_237115_("message.jujutsukaisenzone.seance_technique.learned"));
    }
}
