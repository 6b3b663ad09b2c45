/*
 * Drives commands through the harness to check behaviour backed by the mod's resources. It checks
 * that faction and grade advancements are granted, that translation keys turn into chat text, and
 * that shikigami stats are read from data files.
 */
package com.caldanor.jujutsukaisenzone.advancement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skill.tenshadows.TenShadowsShikigamiStatsRegistry;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** The mod's lang, advancements and data files, as its jobs read them. */
class ResourcesTest {

    @Test
    void choosingAFactionAndGradesAwardsTheirAdvancements() {
        // Selecting a faction on its own awards the faction advancement and no grade advancement.
        String out = TestGame.run("/jjkz select sorcerer", "status");
        assertTrue(out.contains("advancement done jujutsukaisenzone:become_sorcerer"), out);
        assertFalse(out.contains("sorcerer_grade_1"), out);
        // Jumping straight to grade 1 must still award the advancements for grades 4 through 1,
        // but not special.
        out = TestGame.run("/jjkz curseLevel set grade_1", "tick 5", "status");
        assertTrue(out.contains("effect minecraft:resistance level 1"), out);
        for (String grade : new String[]{"grade_4", "grade_3", "grade_2", "grade_1"}) {
            assertTrue(out.contains("advancement done jujutsukaisenzone:sorcerer_" + grade), out);
        }
        assertFalse(out.contains("sorcerer_special"), out);
    }

    @Test
    void translatedMessagesReachThePlayerAsText() {
        String out = TestGame.run("/jjkz music play nosuchtrack");
        assertTrue(out.contains("[chat] Unknown track: nosuchtrack"), out);
        // The raw key prefix must not appear, which shows the message was translated before it
        // reached chat.
        assertFalse(out.contains("message.jujutsukaisenzone"), out);
    }

    @Test
    void shikigamiStatsComeFromTheDataFolder() {
        TestGame.game();
        assertEquals(20, TenShadowsShikigamiStatsRegistry.untamed(TenShadowsShikigami.NUE).physicalPower());
        assertEquals(20, TenShadowsShikigamiStatsRegistry.tamedBase(TenShadowsShikigami.DIVINE_DOGS).techniquePower());
    }
}
