/*
 * Upgrades the blue node of the Limitless tree with a right-click on the technique development
 * screen. The node's label must move from Lv.1 to Lv.2 at the same spot, and the player's level
 * must drop below 30.
 */
package com.caldanor.jujutsukaisenzone.client.gui.technique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** A right-click on a skill node of the technique development screen upgrades it, paid in levels and cursed objects. */
class SkillTreeNodeUpgradeTest {

    @Test
    void rightClickOnBlueUpgradesItToLevelTwo() {
        // Intel, 30 levels and the cursed objects are all in hand before the last step opens the
        // screen.
        TestGame.run("/jjkz faction sorcerer", "give jujutsukaisenzone:innate_technique_limitless", "use",
                "/jjkz techniqueIntel add 1000", "xp 30", "give jujutsukaisenzone:cursed_object_warped_mirror 2",
                "give jujutsukaisenzone:cursed_object_rusty_pocket_watch 1", "key key.jujutsukaisenzone.technique_development");
        String before = TestGame.run("screen");
        assertTrue(before.contains("54,81 Lv.1 · 右键升级"), before);
        // The tick lets the upgrade apply before the screen is read again.
        String after = TestGame.run("click 67 68 right", "tick", "screen");
        assertTrue(after.contains("54,81 Lv.2 · 右键升级"), after);
        assertTrue(TestGame.player().f_36078_ < 30, after);
        // Server and client player must agree, since the screen shows the client's copy of the
        // level.
        assertEquals(TestGame.player().f_36078_, TestGame.localPlayer().f_36078_, "the screen reads the client's level");
    }
}
