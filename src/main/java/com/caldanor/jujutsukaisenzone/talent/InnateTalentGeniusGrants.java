/*
 * Gives a genius player entry-level barrier technique and domain expansion.
 */
package com.caldanor.jujutsukaisenzone.talent;

import com.caldanor.jujutsukaisenzone.player.BarrierTechniqueLevel;
import com.caldanor.jujutsukaisenzone.player.PlayerBarrierTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerDomainExpansionData;

import net.minecraft.server.level.ServerPlayer;

/** 天才：附赠入门结界术与领域展开。 */
public final class InnateTalentGeniusGrants {
    private InnateTalentGeniusGrants() {
    }

    /**
     * Each grant is made only if the skill is not yet learned, so repeat calls change nothing and
     * an existing barrier level is never overwritten.
     */
    public static void applyOnTechniqueAwaken(ServerPlayer player) {
        if (!PlayerBarrierTechniqueData.hasLearned(player)) {
            PlayerBarrierTechniqueData.setLevel(player, BarrierTechniqueLevel.BEGINNER);
        }
        if (!PlayerDomainExpansionData.hasLearned(player)) {
            PlayerDomainExpansionData.setLearned(player, true);
        }
    }
}
