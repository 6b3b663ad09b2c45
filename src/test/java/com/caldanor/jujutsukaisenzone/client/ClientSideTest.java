/*
 * Drives the client through the harness's typed lines (key presses, clicks, ticks, holds and
 * dimension changes). It then checks the printed screen, HUD, chat and sidebar output against what
 * the server holds. Several tests switch on shared state such as battle mode, music, a held key or
 * the cached skill bar. They undo it at the end with release, esc, stop or close commands.
 */
package com.caldanor.jujutsukaisenzone.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.client.gui.quest.MainQuestJoinOfferScreen;
import com.caldanor.jujutsukaisenzone.client.model.entity.JudgeModel;
import com.caldanor.jujutsukaisenzone.entity.JudgeEntity;
import com.caldanor.jujutsukaisenzone.item.CursedObjectSeTrait;
import com.caldanor.jujutsukaisenzone.player.PlayerSeLoadoutData;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** What the client side shows follows what the server sends it: panels, HUDs, screens and the sidebar (another player's too). */
class ClientSideTest {

    @Test
    void theDataPanelShowsTheServersHealthAndArmour() {
        // Hurting the player first makes health differ from the maximum, so the printed value can
        // only match if the panel shows the server's current health.
        String printed = TestGame.run("hurt 8", "/jjkz curseLevel set grade_1", "key y", "click 360 44", "screen");
        String health = String.format(Locale.ROOT, "%.1f / %.1f", TestGame.player().m_21223_(), TestGame.player().m_21233_());
        assertTrue(printed.contains(" " + health), printed);
        // The value printed at 319,163 must equal the player's current armour value.
        assertTrue(printed.contains("319,163 " + TestGame.player().m_21230_()), printed);
        TestGame.run("esc");
    }

    @Test
    void aProbedCursedObjectShowsProbedAndAClickEquipsIt() {
        TestGame.run("give jujutsukaisenzone:cursed_object_old_pipe", "use");
        // Using the item probes it. The player's trait is then set to the object's trait, because
        // equipping needs the two to match.
        String trait = CursedObjectSeTrait.getTrait(TestGame.player().m_21120_(InteractionHand.MAIN_HAND)).id();
        String printed = TestGame.run("/jjkz trait set " + trait, "key y", "click 280 44", "screen");
        assertTrue(printed.contains("Item 1/1"), printed);
        // Clicking the listed item equips it, so the player's equipped list must no longer be
        // empty.
        printed = TestGame.run("click 240 130", "screen");
        assertFalse(PlayerSeLoadoutData.getEquippedIds(TestGame.player()).isEmpty(), printed);
        TestGame.run("esc");
    }

    @Test
    void afterChangingDimensionTheMimicryKeyStartsMimicry() {
        TestGame.run("/jjkz faction sorcerer", "give jujutsukaisenzone:innate_technique_limitless", "use",
                "/jjkz seanceTechnique set mastered");
        // The dimension change comes before the key press, so the check covers the mimicry key
        // still working after the move.
        String printed = TestGame.run("dim the_nether", "key o");
        assertTrue(printed.contains("[actionbar] 降灵术已发动"), printed);
        TestGame.run("key o", "dim overworld");
    }

    @Test
    void holdingAMaxOutputSkillKeyShowsItsChargeBar() {
        TestGame.run("/jjkz faction sorcerer", "give jujutsukaisenzone:innate_technique_limitless", "use",
                "/jjkz cursedEnergy fill", "battle on", "hold 1", "tick 30");
        String printed = TestGame.run("hud");
        assertTrue(printed.contains("最大输出 · 1"), printed);
        assertTrue(printed.contains(" 30%"), printed);
        TestGame.run("release", "battle off");
    }

    @Test
    void tabPressedDuringAChargeInTheSecondGroupEndsThatCharge() {
        TestGame.run("/jjkz faction sorcerer", "give jujutsukaisenzone:innate_technique_limitless", "use", "/jjkz cursedEnergy fill");
        String[] bar = ClientSkillBarCache.getAll("limitless");
        // Puts limitless_blue in the fourth of nine slots, which is the first slot of the second
        // group. This matches "key tab+2" with "hold 1" and the expected "· 4". The real bar is
        // saved first so it can be restored.
        ClientSkillBarCache.put("limitless", new String[] {"", "", "", "limitless_blue", "", "", "", "", ""});
        String charging = TestGame.run("battle on", "key tab+2", "hold 1", "tick 30", "hud");
        String printed = TestGame.run("hold tab", "tick 1", "hud");
        // State is restored before the assertions run, so a failing assertion doesn't leave group
        // 2 or the fake bar in place.
        TestGame.run("release", "key tab+1", "battle off");
        ClientSkillBarCache.put("limitless", bar);
        assertTrue(charging.contains("最大输出 · 4"), charging);
        assertFalse(printed.contains("最大输出"), printed);
    }

    @Test
    void theEmotionalReleaseBarFillsAsTheClientsClockRuns() {
        TestGame.run("/jjkz cursedEnergy set 400", "/jjkz cursedEnergy set 500", "battle on", "hold z", "tick 40");
        String printed = TestGame.run("hud");
        TestGame.run("release", "battle off", "/jjkz cursedEnergy fill");
        // 40 of the 160 ticks: a quarter of the 238-pixel bar.
        assertTrue(printed.contains("释放情绪") && printed.contains("battle_icons.png 59x13]"), printed);
    }

    @Test
    void theTengenWedgeSidebarShowsTheWedgesAndTheState() {
        // Places one wedge per faction at three spots around the centre, which gives the expected
        // 3/3.
        TestGame.run("/jjkz faction sorcerer", "join Ann 0.5 -60 4.5", "as Ann /jjkz faction curse_user", "/jjkz tengen_wedge setup", "tick 1000", "tp 5 -60 0", "/jjkz wedge sorcerer",
                "tp -5 -60 0", "/jjkz wedge curse_user", "tp 0 -60 5", "/jjkz wedge curse_spirit", "tp 0 -60 0");
        // Six grade 3 spawn points meet the sidebar's stated minimum of six.
        for (int i = 0; i < 6; i++) TestGame.run("/jjkz curseSpiritSpawn set grade_3");
        String printed = TestGame.run("tick 10");
        assertTrue(printed.contains("[sidebar] 天元之楔\n[sidebar] 结界完成度: 100% 3\n[sidebar] 楔: 3/3 2\n[sidebar] 咒灵刷新点: 6个（至少需6个） 1"), printed);
        printed = TestGame.run("/jjkz tengen_wedge start");
        assertTrue(printed.contains("[sidebar] 状态: 进行中 1"), printed);
        // Ann's sidebar is checked too, so the state must reach another player's view as well.
        assertTrue(printed.contains("[Ann sidebar] 状态: 进行中 1"), printed);
        TestGame.run("/jjkz tengen_wedge close");
    }

    @Test
    void aSpecialGradeCursedObjectInTheHotbarHasItsBorder() {
        String printed = TestGame.run("give jujutsukaisenzone:cursed_object_nameless_portrait", "hud");
        assertTrue(printed.contains("[item jujutsukaisenzone:cursed_object_nameless_portrait x1]"), printed);
        // The special-grade border is drawn as a 16x1 fill in this colour.
        assertTrue(printed.contains("[fill 16x1 #FFFFAA00]"), printed);
    }

    @Test
    void eachFrameDrawsTheHudInTheSamePlaces() {
        TestGame.run("/jjkz faction sorcerer", "battle on");
        String first = TestGame.run("hud");
        assertTrue(first.contains("cursed_icon.png"), first);
        // Drawing twice with nothing changed in between must print identical output, so positions
        // can't drift from frame to frame.
        assertEquals(first, TestGame.run("hud"));
        TestGame.run("battle off");
    }

    @Test
    void aTrackStartedFromTheMusicPlayerShowsItsNowPlayingToast() {
        String screen = TestGame.run("/jjkz music stop", "key m", "screen");
        // Finds the track's position on screen instead of hardcoding it, then clicks those exact
        // coordinates.
        Matcher track = Pattern.compile("\\[screen\\] (\\d+),(\\d+) Leisurely and Carefree").matcher(screen);
        assertTrue(track.find(), screen);
        String printed = TestGame.run("click " + track.group(1) + " " + track.group(2), "esc", "hud");
        TestGame.run("/jjkz music stop");
        // The toast slides in from the right edge, so only its row is fixed.
        assertTrue(Pattern.compile("\\[hud\\] \\d+,16 Leisurely and Carefree").matcher(printed).find(), printed);
    }

    @Test
    void messagesTheClientShowsItselfArePrinted() {
        // This message comes from the client alone, so the check covers client-side action bar
        // text being captured.
        assertTrue(TestGame.run("key left_shift+b").contains("[actionbar] 你还没有掌握结界术"));
    }

    @Test
    void theJournalClosedWhileItsKeyIsHeldStaysClosed() {
        String opened = TestGame.run("hold key.jujutsukaisenzone.quest_journal", "tick 1", "screen", "esc");
        // One more tick with the key still held must not open the journal again.
        String printed = TestGame.run("tick 1", "screen");
        TestGame.run("release", "esc");
        assertTrue(opened.contains("Quest Journal"), opened);
        assertTrue(printed.contains("[screen] none"), printed);
    }

    @Test
    void theJoinOfferNamesTheJournalKeyAsTheKeyboardShowsIt() {
        TestGame.game();
        // Opens the screen directly with fixed constructor arguments instead of waiting for an
        // offer from the server.
        Minecraft.m_91087_().m_91152_(new MainQuestJoinOfferScreen(false, false, false, (byte) 0, false));
        String printed = TestGame.run("screen", "esc");
        // The key is named as "J", the display form of the journal key.
        assertTrue(printed.contains("from the quest journal (J)."), printed);
    }

    @Test
    void theJudgeModelGivesTheAppearanceAnimationsUntilTheJudgeIsAngry() {
        // Creates a judge in the player's level without adding it to the world.
        JudgeEntity judge = ModEntities.JUDGE.get().m_20615_(TestGame.player().m_284548_());
        JudgeModel model = new JudgeModel();
        String appears = model.getAnimationResource(judge).toString();
        // The appearance resource is read before prepareAngryAnimation, after which the model must
        // give the angry animation.
        judge.prepareAngryAnimation();
        assertEquals("jujutsukaisenzone:animations/entity/judge_appears_animation.animation.json", appears);
        assertEquals("jujutsukaisenzone:animations/entity/judge_angry_animation.animation.json",
                model.getAnimationResource(judge).toString());
    }
}
