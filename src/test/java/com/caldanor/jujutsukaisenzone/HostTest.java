package com.caldanor.jujutsukaisenzone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** The host's typed lines drive the mod's own code, and what the mod stores outlives a relog. */
class HostTest {

    @Test
    void whatTheModStoredIsThereAfterARelog() {
        TestGame.run("/jjkz faction sorcerer", "tick 40", "hurt 4");
        int cursedEnergy = PlayerCursedEnergyData.getCurrent(TestGame.player());
        float health = TestGame.player().m_21223_();
        String before = TestGame.run("status");
        assertTrue(health < TestGame.player().m_21233_(), before);

        String after = TestGame.run("relog", "status", "/jjkz data");
        assertEquals(health, TestGame.player().m_21223_(), 0.001F);
        assertEquals(cursedEnergy, PlayerCursedEnergyData.getCurrent(TestGame.player()));
        assertTrue(after.contains("阵营: 咒术师"), after);
        // The faction choice is offered only to a player without one.
        assertTrue(!after.contains("选择阵营："), after);
    }
}
