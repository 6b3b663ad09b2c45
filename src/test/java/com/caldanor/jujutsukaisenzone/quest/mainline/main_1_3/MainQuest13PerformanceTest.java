/*
 * Completes quests 1-1 and 1-2 by command, which must make 1-3 the tracked quest and start its
 * performance straight away. After 1200 ticks the performance must have ended, and PlayerQuestData
 * must hold both the 1-3 completion and the performance-done flag. A relog afterwards must not
 * start the performance again.
 */
package com.caldanor.jujutsukaisenzone.quest.mainline.main_1_3;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.player.PlayerQuestData;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** Main quest 1-3 is the Gojo performance: once it has played through, the quest is complete. */
class MainQuest13PerformanceTest {

    @Test
    void thePerformanceCompletesMainQuestOneThreeAndDoesNotReplayOnLogin() {
        String tracked = TestGame.run("/jjkz quest complete main_1_1", "/jjkz quest complete main_1_2");
        assertTrue(tracked.contains("Now tracking: 1-3"), tracked);
        assertTrue(MainQuest13Performance.isRunning(TestGame.player()));

        String played = TestGame.run("tick 1200");
        assertTrue(played.contains("[chat] Quest complete: 1-3"), played);
        assertTrue(PlayerQuestData.isCompleted(TestGame.player(), "main_1_3"));
        assertTrue(PlayerQuestData.isMain13PerformanceDone(TestGame.player()));
        assertFalse(MainQuest13Performance.isRunning(TestGame.player()));

        // The 20 ticks after the relog give any login handling time to run before isRunning is
        // read.
        TestGame.run("relog", "tick 20");
        assertFalse(MainQuest13Performance.isRunning(TestGame.player()));
    }
}
