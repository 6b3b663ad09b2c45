package com.caldanor.jujutsukaisenzone.effect;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.player.PlayerMeltdownRepairData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentSource;
import com.caldanor.jujutsukaisenzone.technique.MeltdownRepairLearnLogic;

import java.util.Random;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** Meltdown repair is learned by chance when technique meltdown is applied, not only by command. */
class TechniqueMeltdownEffectTest {

    @Test
    void meltdownRepairCanBeLearnedWhenMeltdownIsApplied() {
        ServerPlayer player = TestGame.player();
        InnateTalentData.set(player, null, InnateTalentSource.NONE);
        TestGame.run("/jjkz reverseTechnique grant");
        assertFalse(PlayerMeltdownRepairData.hasLearned(player));

        // The learn roll is the player's next random draw: seed it so that draw falls under the chance.
        long seed = 0;
        while (new Random(seed).nextDouble() >= MeltdownRepairLearnLogic.BASE_LEARN_CHANCE) {
            seed++;
        }
        player.m_217043_().setSeed(seed);
        TechniqueMeltdownEffect.applyOnDomainClosed(player);

        assertTrue(TechniqueMeltdownEffect.isActive(player));
        assertTrue(PlayerMeltdownRepairData.hasLearned(player));
    }
}
