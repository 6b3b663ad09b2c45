/*
 * Decides when a player may enter their innate domain and runs the random entry roll. The sleep
 * and near-death hooks both go through canRollEntry. It requires a learned barrier, an unlearned
 * domain, an innate technique other than "none", no running innate domain session, and a position
 * outside every domain and barrier. On success, rollAndMaybeEnter starts an
 * InnateDomainExperienceManager session. Studybooks store a use count in
 * PlayerDomainExpansionData, and getEntryChance reads that count on every roll.
 */
package com.caldanor.jujutsukaisenzone.technique;

import com.caldanor.jujutsukaisenzone.Config;
import com.caldanor.jujutsukaisenzone.player.PlayerBarrierTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerBlackFlashData;
import com.caldanor.jujutsukaisenzone.player.PlayerDomainExpansionData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.technique.domain.DomainExpansionRouter;
import com.caldanor.jujutsukaisenzone.technique.domain.InnateDomainExperienceManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Innate domain learning/usage gate.
 */
public final class DomainExpansionLearnLogic {

    private DomainExpansionLearnLogic() {}

    /** Base chance before studybook boosts (0.8%). */
    public static final double BASE_ENTRY_CHANCE = 0.008;
    /**
     * Added once per recorded studybook use. With MAX_STUDYBOOK_USES at 3, the chance before the
     * talent adjustment tops out at 0.008 + 3 × 0.03 = 0.098.
     */
    public static final double STUDYBOOK_BONUS_PER_USE = 0.03;
    public static final int MAX_STUDYBOOK_USES = 3;

    /**
     * Barrier must be learned before domain study can be read.
     */
    public static boolean meetsStudybookBarrierPrerequisite(ServerPlayer player) {
        return PlayerBarrierTechniqueData.hasLearned(player);
    }

    public static boolean hasInnateDomainEntryOpportunity(ServerPlayer player) {
        // An already learned domain ends the path here. The barrier check is the same test as
        // meetsStudybookBarrierPrerequisite.
        if (PlayerDomainExpansionData.hasLearned(player)) return false;
        if (!PlayerBarrierTechniqueData.hasLearned(player)) return false;
        var innate = PlayerTechniqueData.getInnateTechnique(player);
        return !"none".equals(innate);
    }

    /** Live per-roll entry chance; studybooks raise it cumulatively up to 3 uses. */
    public static double getEntryChance(ServerPlayer player) {
        // The count is read on each call, so a studybook read between rolls affects the very next
        // roll. Example: 2 uses give 0.008 + 0.06 = 0.068, and InnateTalentData.geniusLearnChance
        // then yields the final value.
        double chance = BASE_ENTRY_CHANCE
                + PlayerDomainExpansionData.getStudybookBoostUses(player) * STUDYBOOK_BONUS_PER_USE;
        return InnateTalentData.geniusLearnChance(player, chance);
    }

    /**
     * Roll allowed only when no innate domain session is running and the player is not inside any domain or barrier.
     */
    public static boolean canRollEntry(ServerPlayer player) {
        if (!hasInnateDomainEntryOpportunity(player)) return false;
        // A roll is refused if either the stored player flag or the manager's own session tracking
        // reports a session, so a roll cannot start a second one.
        if (PlayerDomainExpansionData.isInnateDomainSessionActive(player)
                || InnateDomainExperienceManager.isSessionActive(player.m_20148_())) {
            return false;
        }
        if (DomainExpansionRouter.isPositionInAnyDomain(player.m_284548_(), player.m_20183_())) {
            return false;
        }
        if (BarrierTechniqueServerLogic.getInstance().isPositionInBarrier(
                player.m_284548_(), player.m_20183_())) {
            return false;
        }
        return true;
    }

    /** Sleep trigger for an entry roll. */
    public static void tryEnterOnSleep(ServerPlayer player) {
        if (!canRollEntry(player)) return;
        rollAndMaybeEnter(player);
    }

    /**
     * Near-death trigger: evaluated only when the player is at or below the configured low-HP threshold.
     */
    public static void tryEnterOnNearDeathDamage(ServerPlayer player, float damageAmount) {
        // Zero or negative damage never triggers a roll. The low-HP test reuses the Black Flash
        // threshold from Config.
        if (damageAmount <= 0f) return;
        if (!canRollEntry(player)) return;
        if (!PlayerBlackFlashData.isLowHp(player, Config.blackFlashLowHpThreshold)) return;
        rollAndMaybeEnter(player);
    }

    private static void rollAndMaybeEnter(ServerPlayer player) {
        // Draws once from the player's random source and enters only when the draw is below the
        // chance. A chance of 0.068 passes a draw of 0.05 but not 0.07.
        if (player.m_217043_().m_188500_() >= getEntryChance(player)) return;
        InnateDomainExperienceManager.start(player);
    }

    /**
     * Reads one domain study, at most 3 uses, after barrier unlock.
     */
    public static boolean tryUseStudybook(ServerPlayer player) {
        if (!meetsStudybookBarrierPrerequisite(player)) {
            player.m_213846_(Component.m_237115_(
                    "message.jujutsukaisenzone.domain_studybook.unreadable"));
            return false;
        }
        if (PlayerDomainExpansionData.hasLearned(player)) {
            player.m_213846_(Component.m_237115_(
                    "message.jujutsukaisenzone.domain_studybook.already_learned"));
            return false;
        }
        // Uses are counted before the increment, so reads 1 to 3 succeed and send the message keys
        // read_1, read_2 and read_3. A fourth read hits max_uses and changes nothing.
        int uses = PlayerDomainExpansionData.getStudybookBoostUses(player);
        if (uses >= MAX_STUDYBOOK_USES) {
            player.m_213846_(Component.m_237115_(
                    "message.jujutsukaisenzone.domain_studybook.max_uses"));
            return false;
        }
        int newUses = uses + 1;
        PlayerDomainExpansionData.setStudybookBoostUses(player, newUses);
        player.m_213846_(Component.m_237115_(
                "message.jujutsukaisenzone.domain_studybook.read_" + newUses));
        return true;
    }
}
