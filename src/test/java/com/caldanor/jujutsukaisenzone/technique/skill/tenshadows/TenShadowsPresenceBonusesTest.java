package com.caldanor.jujutsukaisenzone.technique.skill.tenshadows;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsContractData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsModeData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentSource;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** What a Ten Shadows user gains while a shikigami is out, and loses when it goes. */
class TenShadowsPresenceBonusesTest {
    /** The Round Deer adds 20 max health; recalled at full health, the caster keeps no more than the old maximum. */
    @Test
    void recallingTheRoundDeerLeavesNoHealthAboveTheMaximum() {
        ServerPlayer player = TestGame.player();
        TestGame.run("/jjkz faction sorcerer", "battle on");
        InnateTalentData.set(player, null, InnateTalentSource.NONE);
        TestGame.run("give jujutsukaisenzone:ten_shadows_technique", "use");
        PlayerTenShadowsContractData.grantTamed(player, TenShadowsShikigami.ROUND_DEER);
        PlayerTenShadowsModeData.set(player, true);
        float plain = player.m_21233_();
        TenShadowsSummonLogic.toggleShikigami(player, TenShadowsShikigami.ROUND_DEER.index());
        player.m_21153_(player.m_21233_());
        assertTrue(player.m_21223_() > plain, "deer out, health " + player.m_21223_());
        TenShadowsSummonLogic.toggleShikigami(player, TenShadowsShikigami.ROUND_DEER.index());
        assertTrue(player.m_21223_() <= player.m_21233_(), player.m_21223_() + " of " + player.m_21233_());
    }
}
