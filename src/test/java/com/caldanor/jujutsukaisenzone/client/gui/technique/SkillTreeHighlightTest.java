package com.caldanor.jujutsukaisenzone.client.gui.technique;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentSource;
import com.caldanor.jujutsukaisenzone.technique.skillset.LimitlessTechniqueSkillSet;
import com.lowdragmc.lowdraglib.gui.modular.ModularUIGuiContainer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.TestGame;

/** Clicking nodes of the technique development canvas: what it selects and lights up, and how the screen shows it. */
class SkillTreeHighlightTest {
    private static final String BLUE = LimitlessTechniqueSkillSet.SKILL_BLUE;
    private static final String RED = LimitlessTechniqueSkillSet.SKILL_RED;
    private static final String PURPLE = LimitlessTechniqueSkillSet.SKILL_PURPLE;
    private static final String GOLD_FRAME = "border #FFD24A 3.0]";
    private static final String CYAN_FRAME = "border #7FE3FF 2.4]";

    @BeforeAll
    static void openTheLimitlessTree() {
        // A heavenly restriction (a random talent) forbids binding a technique, so none is set.
        InnateTalentData.set(TestGame.player(), null, InnateTalentSource.NONE);
        TestGame.run("/jjkz faction sorcerer", "give jujutsukaisenzone:innate_technique_limitless", "use",
                "key key.jujutsukaisenzone.technique_development");
    }

    /** Clicks the node whose title the screen draws, then lets the canvas apply it on the next tick. */
    private static String clickNodeTitled(String title) {
        String screen = TestGame.run("screen");
        Matcher at = Pattern.compile("\\[screen\\] (-?\\d+),(-?\\d+) " + Pattern.quote(title) + "\n").matcher(screen);
        assertTrue(at.find(), screen);
        TestGame.run("click " + (Integer.parseInt(at.group(1)) + 2) + " " + (Integer.parseInt(at.group(2)) + 8), "tick");
        return TestGame.run("screen");
    }

    private static SkillTreeHighlight highlight() throws ReflectiveOperationException {
        ModularUIGuiContainer screen = (ModularUIGuiContainer) Minecraft.m_91087_().f_91080_;
        TechniqueDevelopmentCanvasWidget canvas = screen.modularUI.getFlatWidgetCollection().stream()
                .filter(TechniqueDevelopmentCanvasWidget.class::isInstance)
                .map(TechniqueDevelopmentCanvasWidget.class::cast).findFirst().orElseThrow();
        var field = TechniqueDevelopmentCanvasWidget.class.getDeclaredField("highlight");
        field.setAccessible(true);
        return (SkillTreeHighlight) field.get(canvas);
    }

    /** The frame drawn just before the title: the node's own box. */
    private static String frameOf(String screen, String title) {
        Matcher m = Pattern.compile("(\\[frame [^\\n]*)\\n\\[screen\\] -?\\d+,-?\\d+ " + Pattern.quote(title) + "\n").matcher(screen);
        assertTrue(m.find(), screen);
        return m.group(1);
    }

    @Test
    void aSelectedNodeLightsItsDirectLinksOnlyAndAClickAgainClearsIt() throws ReflectiveOperationException {
        String screen = clickNodeTitled("苍");
        SkillTreeHighlight blue = highlight();
        assertTrue(blue.isSelected(BLUE));
        assertTrue(blue.isConnected(PURPLE) && blue.isEdgeConnected(BLUE, PURPLE));
        assertFalse(blue.isEdgeConnected(PURPLE, BLUE));
        // Purple's other prerequisite is not a link of blue.
        assertFalse(blue.isConnected(RED) || blue.isEdgeConnected(RED, PURPLE));
        assertTrue(frameOf(screen, "苍").endsWith(GOLD_FRAME), screen);
        assertTrue(frameOf(screen, "苍（机动）").endsWith(CYAN_FRAME), screen);
        assertFalse(frameOf(screen, "Reverse Cursed Technique").contains("#7FE3FF"), screen);

        // A node with a prerequisite lights the edge that comes into it.
        screen = clickNodeTitled("苍（机动）");
        SkillTreeHighlight shift = highlight();
        assertFalse(shift.isSelected(BLUE));
        assertTrue(shift.isConnected(BLUE) && shift.isEdgeConnected(BLUE, shift.selectedNodeId()));
        assertFalse(shift.isConnected(PURPLE));
        assertTrue(frameOf(screen, "苍").endsWith(CYAN_FRAME), screen);

        screen = clickNodeTitled("苍（机动）");
        assertFalse(highlight().isActive());
        assertFalse(screen.contains("#FFD24A") || screen.contains("#7FE3FF"), screen);
    }
}
