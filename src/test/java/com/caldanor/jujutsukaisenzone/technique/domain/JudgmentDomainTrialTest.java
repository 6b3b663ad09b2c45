package com.caldanor.jujutsukaisenzone.technique.domain;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.player.PlayerDomainGaugeData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentSource;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** The trial's opening performance: the caster holds the gavel for a while, then gets the held item back. */
class JudgmentDomainTrialTest {

    @Test
    void theHeldItemGoesBackToItsSlotWhenTheCasterSelectsAnotherDuringThePerformance() {
        ServerPlayer player = TestGame.player();
        InnateTalentData.set(player, null, InnateTalentSource.NONE);
        TestGame.run("/jjkz faction sorcerer", "tp 0.5 -60 -20", "/jjkz cursedEnergy set 10000", "/jjkz cursedEnergy fill",
                "give jujutsukaisenzone:trial_technique", "use", "/jjkz barrierTechnique set complete",
                "/jjkz domainExpansion grant", "battle on", "spawn jujutsukaisenzone:grade_3_curse_spirit_a 3.5 -60 -20",
                "give minecraft:diamond_sword");
        for (int i = 0; i < 5; i++) PlayerDomainGaugeData.addChargeFromBlackFlash(player);
        Inventory inventory = player.m_150109_();
        Item held = inventory.m_8020_(0).m_41720_();
        Item other = inventory.m_8020_(1).m_41720_();
        TestGame.run("key left_alt+b", "tick 400", "/jjkz domainTrial start", "tick 30");
        // The gavel is in hand now; the caster scrolls to the next hotbar slot.
        inventory.f_35977_ = 1;
        TestGame.run("tick 100");
        assertTrue(inventory.m_8020_(0).m_150930_(held), inventory.m_8020_(0).toString());
        assertTrue(inventory.m_8020_(1).m_150930_(other), inventory.m_8020_(1).toString());
    }
}
