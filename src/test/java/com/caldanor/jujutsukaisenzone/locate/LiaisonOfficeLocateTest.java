/*
 * Places the plains liaison office at x 150, z 40, then drives /jjkz locate, ticks and the client
 * hud through three stages. First it checks the located position and the hud marker, then the
 * arrival message with the marker gone once the player stands there, and last that clear removes
 * the marker.
 */
package com.caldanor.jujutsukaisenzone.locate;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** The liaison office, a structure of the mod's data, found by the locate command's registry lookup. */
class LiaisonOfficeLocateTest {
    @Test
    void locateGuidesToThePlacedOfficeEndsThereAndClears() {
        String placed = TestGame.run("structure jujutsukaisenzone:plains_liaison_office 150 40");
        assertTrue(placed.contains("[host] structure jujutsukaisenzone:plains_liaison_office placed"), placed);

        String located = TestGame.run("/jjkz locate liaison", "tick 40", "hud");
        assertTrue(located.contains("已定位「连络所」：[150, -60, 40]"), located);
        assertTrue(located.contains("ΔY:+0"), "the client player stands level with the office: " + located);
        assertTrue(located.contains("【连络所】"), located);

        String arrived = TestGame.run("tp 150 -60 40", "tick 20", "hud");
        assertTrue(arrived.contains("已抵达「连络所」。"), arrived);
        assertFalse(arrived.contains("【连络所】"), arrived);

        String cleared = TestGame.run("/jjkz locate liaison", "/jjkz locate clear", "tick 2", "hud");
        assertTrue(cleared.contains("已清除结构引导。"), cleared);
        // Only the text from the last hud line onward is searched, so the check applies to the hud
        // shown after clear.
        assertFalse(cleared.substring(cleared.lastIndexOf("> hud")).contains("【连络所】"), cleared);
    }
}
