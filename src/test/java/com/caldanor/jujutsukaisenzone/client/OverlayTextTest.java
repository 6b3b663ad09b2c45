package com.caldanor.jujutsukaisenzone.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** What the quest HUD and the command wheel draw, in the words of the lang file. */
class OverlayTextTest {

    /** Tracking 1-1 starts its intro, whose blackout hides the HUD; it shows once the intro is over. */
    @Test
    void theTrackedQuestReadsWithASeparator() {
        String hud = TestGame.run("/jjkz quest track main_1_1", "tick 200", "hud");
        assertTrue(hud.contains("[hud] 8,48 Quest 1-1 Awakening"), hud);
    }

    @Test
    void theCommandWheelHintNamesTheKeyThatPagesIt() {
        String screen = TestGame.run("battle on", "key key.jujutsukaisenzone.command_wheel", "screen", "esc");
        assertTrue(screen.contains("Press R to switch pages"), screen);
    }
}
