package com.caldanor.jujutsukaisenzone.client.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentSource;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** The skill bar config screen, opened with I, puts a skill such as strengthen on the bar. */
class SkillBarConfigScreenTest {

    @Test
    void theIKeyOpensTheScreenWithTheUnlockedSkills() {
        TestGame.run("/jjkz faction sorcerer");
        // The faction's talent roll may have given Heavenly Restriction, which refuses every binder.
        InnateTalentData.set(TestGame.player(), null, InnateTalentSource.NONE);
        TestGame.run("give jujutsukaisenzone:innate_technique_limitless", "use", "/jjkz strengthenTechnique set beginner");
        String screen = TestGame.run("key i", "screen");
        assertTrue(screen.contains("[screen] SkillBarConfigScreen"), screen);
        assertTrue(screen.contains("strengthen.png"), screen);
    }
}
