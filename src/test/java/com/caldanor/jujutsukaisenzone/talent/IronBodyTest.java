/*
 * Uses the clangorous jade to gain Iron Body, then hurts the player twice for the same amount of
 * 10, once attributed to a zombie and once generic. The zombie hit must cost something, but less
 * than the generic one.
 */
package com.caldanor.jujutsukaisenzone.talent;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** Iron Body's physical resistance, met by a mob's hit. */
class IronBodyTest {

    @Test
    void aZombieHitCostsLessThanGenericDamage() {
        TestGame.run("give jujutsukaisenzone:cursed_energy_jade_clangorous", "use");
        assertTrue(InnateTalentData.is(TestGame.player(), InnateTalent.IRON_BODY));
        TestGame.run("spawn minecraft:zombie");
        float health = TestGame.player().m_21223_();
        TestGame.run("hurt 10 minecraft:zombie");
        float zombieHit = health - TestGame.player().m_21223_();
        // The pause keeps the two hits apart, so the generic hit is not measured straight after
        // the zombie's.
        TestGame.run("tick 20");
        health = TestGame.player().m_21223_();
        TestGame.run("hurt 10");
        float genericHit = health - TestGame.player().m_21223_();
        assertTrue(zombieHit > 0 && zombieHit < genericHit, zombieHit + " vs " + genericHit);
    }
}
