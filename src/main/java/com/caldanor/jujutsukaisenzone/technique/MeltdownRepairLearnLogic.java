package com.caldanor.jujutsukaisenzone.technique;

import com.caldanor.jujutsukaisenzone.player.PlayerMeltdownRepairData;
import com.caldanor.jujutsukaisenzone.player.PlayerReverseTechniqueData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Meltdown Repair ({@code 熔解修復}) passive unlock logic.
 * <p>
 * Prerequisite: Reverse Technique ({@code 反転術式}) learned.
 * Acquisition: when Meltdown is applied, roll {@link #BASE_LEARN_CHANCE} (5%).
 */
public final class MeltdownRepairLearnLogic {

    public static final String SKILL_ID = "meltdown_repair";
    public static final double BASE_LEARN_CHANCE = 0.05;

    private MeltdownRepairLearnLogic() {}

    public static boolean meetsPrerequisite(ServerPlayer player) {
        return PlayerReverseTechniqueData.hasReverseTechnique(player);
    }

    /** Possible learn roll immediately after Meltdown is applied to the player. */
    public static void tryLearnOnMeltdownApplied(ServerPlayer player) {
        // Once learned, no further rolls happen. The prerequisite is checked before any roll is
        // taken.
        if (PlayerMeltdownRepairData.hasLearned(player)) return;
        if (!meetsPrerequisite(player)) return;
        // Learns only when the roll is below the talent-adjusted chance, which starts from 0.05.
        if (player.m_217043_().m_188500_() >= InnateTalentData.geniusLearnChance(player, BASE_LEARN_CHANCE)) {
            return;
        }
        learn(player);
    }

    /**
     * Public and unconditional: it skips both the prerequisite and the roll.
     */
    public static void learn(ServerPlayer player) {
        PlayerMeltdownRepairData.setLearned(player, true);
        player.m_213846_(Component.m_237115_("message.jujutsukaisenzone.meltdown_repair.learned"));
    }
}
