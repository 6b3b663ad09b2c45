/*
 * Drives the game through TestGame command lines and checks the barrier technique in two ways. One
 * test reads three studybooks and finds the barrier learned only after sleeping. The other casts a
 * barrier through battle-mode keys and screen clicks, then checks that a spawn inside it is
 * refused and one outside is not.
 */
package com.caldanor.jujutsukaisenzone.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.player.PlayerBarrierTechniqueData;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** The barrier technique learned in sleep, and a barrier's rule against spawns. */
class BarrierEventsTest {

    @Test
    void theStudybookReadThriceTeachesTheBarrierOnWaking() {
        // Resetting to unlearned first keeps earlier tests from deciding the outcome; all three
        // books are read before any sleep, so learning cannot happen at read time.
        TestGame.run("/jjkz barrierTechnique set unlearned", "give jujutsukaisenzone:barrier_studybook 3", "use", "use", "use");
        assertFalse(PlayerBarrierTechniqueData.hasLearned(TestGame.player()));
        String woke = TestGame.run("time 13000", "sleep", "/jjkz data");
        assertTrue(woke.contains("You have learned the Barrier Technique!"), woke);
        assertTrue(woke.contains("结界术等级: 初习"), woke);
    }

    @Test
    void aBarrierWithTheSpawnRuleRefusesSpawnsInsideIt() {
        // Faction, barrier level and filled cursed energy are set before the keys and clicks so
        // the cast can go through; the clicks are fixed screen coordinates and depend on that
        // screen's layout.
        TestGame.run("/jjkz faction sorcerer", "/jjkz barrierTechnique set beginner", "/jjkz cursedEnergy set 10000",
                "/jjkz cursedEnergy fill", "tp 0.5 -60 0.5", "battle on", "key b", "key left_shift+b", "click 120 90", "click 160 155");
        String inside = TestGame.run("spawn jujutsukaisenzone:grade_3_curse_spirit_a 3.5 -60 3.5");
        assertTrue(inside.contains("(refused)"), inside);
        // The player stands at the origin, so a spawn at 20.5, 20.5 falls outside the barrier; it
        // must go through, which ties the refusal to the barrier's area rather than to every
        // spawn.
        String outside = TestGame.run("spawn jujutsukaisenzone:grade_3_curse_spirit_a 20.5 -60 20.5");
        assertFalse(outside.contains("(refused)"), outside);
    }
}
