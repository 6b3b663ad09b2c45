/*
 * Tracks a player's progress toward learning the barrier technique through studybook reads and
 * unlocks it on the next wake-up. tryUseStudybook stores a read count that stops at a
 * talent-dependent requirement, and arms a pending flag once the requirement is met.
 * tryUnlockOnWakeUp consumes that flag and sets the level to BEGINNER, so the reads must happen
 * before the wake-up call has any effect.
 */
package com.caldanor.jujutsukaisenzone.technique;

import com.caldanor.jujutsukaisenzone.player.BarrierTechniqueLevel;
import com.caldanor.jujutsukaisenzone.player.PlayerBarrierTechniqueData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class BarrierTechniqueLearnLogic {
    public static final int MAX_STUDYBOOK_READS = 3;

    private BarrierTechniqueLearnLogic() {
    }

    /**
     * 玩家阅读结界术教科书。
     * 阅读次数达到必要阅读次数后，标记为“就寝后觉醒”，下次就寝醒来时自动学会术式。
     */
    public static boolean tryUseStudybook(ServerPlayer player) {
        if (PlayerBarrierTechniqueData.hasLearned(player)) {
            player.m_213846_(Component.m_237115_("message.jujutsukaisenzone.barrier_studybook.already_learned"));
            return false;
        }

        int readCount = PlayerBarrierTechniqueData.getStudybookReadCount(player);
        // The requirement comes from InnateTalentData with MAX_STUDYBOOK_READS as the base value.
        // The boolean result is true only when this call actually counted a read.
        int requiredReads = InnateTalentData.geniusRequiredReads(player, MAX_STUDYBOOK_READS);
        // Once the count reaches the requirement, further reads are refused without incrementing,
        // so the stored count never exceeds requiredReads. The flag is armed here too, for a
        // requirement that dropped to the count before the count reached it.
        if (readCount >= requiredReads) {
            PlayerBarrierTechniqueData.setPendingWakeUnlock(player, true);
            player.m_213846_(Component.m_237115_("message.jujutsukaisenzone.barrier_studybook.pending_wake"));
            return false;
        }

        int newReadCount = readCount + 1;
        PlayerBarrierTechniqueData.setStudybookReadCount(player, newReadCount);
        // The message key carries the new count, so reads one to three use read_1 to read_3.
        player.m_213846_(Component.m_237115_("message.jujutsukaisenzone.barrier_studybook.read_" + newReadCount));

        // With a requirement of 3, the first two reads only count. The third read stores 3, arms
        // the flag and still returns true.
        if (newReadCount >= requiredReads) {
            PlayerBarrierTechniqueData.setPendingWakeUnlock(player, true);
        }
        return true;
    }

    /**
     * 在就寝醒来后调用：若存在待觉醒状态则自动学会结界术。
     */
    public static void tryUnlockOnWakeUp(ServerPlayer player) {
        if (!PlayerBarrierTechniqueData.isPendingWakeUnlock(player)) {
            return;
        }

        // The flag is cleared before the learned check, so a stale flag from an already learned
        // player is discarded rather than kept.
        PlayerBarrierTechniqueData.setPendingWakeUnlock(player, false);
        if (PlayerBarrierTechniqueData.hasLearned(player)) {
            return;
        }

        PlayerBarrierTechniqueData.setLevel(player, BarrierTechniqueLevel.BEGINNER);
        player.m_213846_(Component.m_237115_("message.jujutsukaisenzone.barrier_technique.learned"));
    }
}
