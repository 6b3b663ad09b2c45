package com.caldanor.jujutsukaisenzone.technique.domain;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** The closed Limitless domain pauses the AI of the mobs it holds and gives it back when it lets them go. */
class LimitlessDomainExpansionTest {

    @Test
    void aHeldMobGetsItsAiBackWhenTheOwnerLeavesForAnotherDimension() {
        ServerPlayer player = TestGame.player();
        TestGame.domainCaster("jujutsukaisenzone:innate_technique_limitless");
        TestGame.run("spawn minecraft:zombie 10.5 -60 -20");
        Mob zombie = player.m_284548_().m_45976_(Mob.class, player.m_20191_().m_82400_(20.0)).get(0);
        TestGame.run("key left_alt+b", "tick 200");
        assertTrue(zombie.m_21525_());
        TestGame.run("dim the_nether", "tick 5");
        assertFalse(zombie.m_21525_());
    }
}
