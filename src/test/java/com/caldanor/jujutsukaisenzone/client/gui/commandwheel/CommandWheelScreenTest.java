/*
 * Plays the Ten Shadows path through the command wheel as scripted key and mouse input. With
 * cursed energy full and battle on, R pages the held wheel to show shikigami mode off. A click and
 * release then pick a slice, and key 1 summons.
 */
package com.caldanor.jujutsukaisenzone.client.gui.commandwheel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.entity.JadeDogEntity;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** The command wheel, held open with its key: R turns to the technique page, a click picks a slice. */
class CommandWheelScreenTest {

    @Test
    void theTenShadowsPageTurnsShikigamiModeOnAndKeyOneThenSummons() {
        TestGame.run("/jjkz faction sorcerer", "/jjkz cursedEnergy set 10000", "/jjkz cursedEnergy fill",
                "give jujutsukaisenzone:ten_shadows_technique", "use", "battle on");
        String page = TestGame.run("hold key.jujutsukaisenzone.command_wheel", "key r", "screen");
        assertTrue(page.contains("Shikigami Mode: Off"), page);
        String picked = TestGame.run("click 268 90", "release", "key 1");
        assertTrue(picked.contains("影之式神 · 展开"), picked);
        // The summon is checked in the server level's entity list, not only in the chat line.
        assertTrue(TestGame.player().m_284548_().m_8583_().stream().anyMatch(JadeDogEntity.class::isInstance), picked);
    }
}
