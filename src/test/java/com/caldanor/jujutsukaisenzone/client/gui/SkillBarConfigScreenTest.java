package com.caldanor.jujutsukaisenzone.client.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentSource;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** The skill bar config screen, opened with I, puts a skill such as strengthen on the bar. */
class SkillBarConfigScreenTest {

    /**
     * On the host's screen the palette draws strengthen at 216,32 (20 px) and group 1's second slot
     * spans 109..133 by 102..126; that slot is cast with the 2 key.
     */
    @Test
    void theIKeyOpensTheScreenAndADraggedSkillIsCastFromItsSlot() {
        TestGame.run("/jjkz faction sorcerer");
        // The faction's talent roll may have given Heavenly Restriction, which refuses every binder.
        InnateTalentData.set(TestGame.player(), null, InnateTalentSource.NONE);
        TestGame.run("give jujutsukaisenzone:innate_technique_limitless", "use", "/jjkz strengthenTechnique set beginner");
        String screen = TestGame.run("key i", "screen");
        assertTrue(screen.contains("[screen] 216,32 [image jujutsukaisenzone:textures/gui/technique/strengthen.png"), screen);
        assertTrue(TestGame.run("drag 226 42 121 114", "screen").contains("[screen] 111,104 [image jujutsukaisenzone:textures/gui/technique/strengthen.png"));
        assertTrue(TestGame.run("key i", "screen").contains("[screen] none"));
        String cast = TestGame.run("battle on", "key 2", "key 2");
        assertTrue(cast.contains("强化术已发动") && cast.contains("强化术已解除"), cast);
    }
}
