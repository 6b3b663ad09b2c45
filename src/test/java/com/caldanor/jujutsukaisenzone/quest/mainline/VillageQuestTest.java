/*
 * Drives one shared TestGame session through main quests 1-1 and 1-2 in order. A plains village is
 * placed at x 200, and tracking 1-1 for 1800 ticks must report its location. Teleporting there
 * completes 1-1 and starts the exploration. Waiting out the exploration brings the ambush, and
 * moving 50 blocks east completes 1-2.
 */
package com.caldanor.jujutsukaisenzone.quest.mainline;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.quest.mainline.main_1_2.MainQuest12Anomaly;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** Main quests 1-1 and 1-2 at a village placed by the host: reach it, explore it, flee the ambush. */
class VillageQuestTest {
    @Test
    void theGuidanceFindsTheVillageAndOneTwoFollowsThere() {
        String guided = TestGame.run("structure minecraft:village_plains 200 0", "/jjkz quest track main_1_1", "tick 1800", "hud");
        assertTrue(guided.contains("已定位「村庄」：[200, -60, 0]"), guided);

        String reached = TestGame.run("tp 200 -60 0", "tick 20", "hud");
        assertTrue(reached.contains("Quest complete: 1-1 Awakening"), reached);
        assertTrue(reached.contains("Explore the village"), reached);

        // Waits 100 ticks beyond EXPLORE_TICKS so the exploration has surely ended before the hud
        // is read.
        String ambushed = TestGame.run("tick " + (MainQuest12Anomaly.EXPLORE_TICKS + 100), "hud");
        assertTrue(ambushed.contains("Run from the village"), ambushed);

        String fled = TestGame.run("tp 250 -60 0", "tick 20");
        assertTrue(fled.contains("Quest complete: 1-2 Anomaly"), fled);
    }
}
