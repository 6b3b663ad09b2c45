package com.caldanor.jujutsukaisenzone.technique.domain;

import static org.junit.jupiter.api.Assertions.assertTrue;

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
        TestGame.domainCaster("jujutsukaisenzone:trial_technique");
        TestGame.run("spawn jujutsukaisenzone:grade_3_curse_spirit_a 3.5 -60 -20", "give minecraft:diamond_sword");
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
