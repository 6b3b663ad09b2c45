/*
 * Tests the aerial multi-jump on the server side by teleporting the player 10 blocks up and
 * reading the sign of vertical motion after the jump key. While the skill is locked, the player
 * keeps falling. After the XP cost is paid and the skill unlocked, a press on the ground gives no
 * jump and is not carried into the air. A press in the air lifts the player. Repeated jumps run
 * out of stamina, which comes back after a rest.
 */
package com.caldanor.jujutsukaisenzone.technique.aerial;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.network.api.SkillNetwork;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** The aerial multi-jump: the jump key gives an extra jump only in the air, once unlocked, while stamina lasts. */
class AerialMultiJumpTest {
    @Test
    void theJumpKeyJumpsAgainOnlyInTheAirOnceUnlocked() {
        ServerPlayer player = TestGame.player();
        TestGame.run("battle on", "tp 0.5 -50 0.5", "tick 2", "key key.jump");
        assertTrue(player.m_20184_().f_82480_ < 0.0, "locked: still falling");

        TestGame.run("xp " + AerialCombatSkills.AERIAL_MULTI_JUMP_XP_LEVEL_COST);
        SkillNetwork.sendUnlockSkillRequest(AerialCombatSkills.TREE_ID, AerialCombatSkills.SKILL_AERIAL_MULTI_JUMP);
        assertTrue(AerialCombatSkillRegistry.isUnlocked(player, AerialCombatSkills.SKILL_AERIAL_MULTI_JUMP));
        TestGame.run("tp 0.5 -60 0.5", "tick 2", "key key.jump");
        assertTrue(player.m_20096_(), "on the ground");
        assertTrue(player.m_20184_().f_82480_ <= 0.0, "no jump from the ground");
        // Going back up with no new press shows that the ground press was not stored and spent
        // later.
        TestGame.run("tp 0.5 -50 0.5", "tick 2");
        assertTrue(player.m_20184_().f_82480_ < 0.0, "the press on the ground gives no jump in the air");

        // Every check teleports first and waits 2 ticks, so the player is airborne before the key
        // is pressed.
        TestGame.run("tp 0.5 -50 0.5", "tick 2", "key key.jump");
        assertTrue(player.m_20184_().f_82480_ > 0.0, "jumped again in the air, motion " + player.m_20184_());

        // Each jump costs 2 of Epic Fight's 15 stamina: six more, then none is left for the eighth.
        for (int i = 0; i < 7; i++) TestGame.run("tp 0.5 -60 0.5", "tick 1", "tp 0.5 -50 0.5", "tick 2", "key key.jump");
        assertTrue(player.m_20184_().f_82480_ < 0.0, "out of stamina: still falling");
        // Standing on the ground for 200 ticks lets stamina refill before the last airborne press.
        TestGame.run("tp 0.5 -60 0.5", "tick 200", "tp 0.5 -50 0.5", "tick 2", "key key.jump");
        assertTrue(player.m_20184_().f_82480_ > 0.0, "stamina came back after the pause, motion " + player.m_20184_());
    }
}
