/*
 * Gives studybooks by command, uses them from the main hand, and checks the printed output, the
 * player's data and the number of books left. All tests share one player, so the two ordered tests
 * run first and in sequence: the barrier test learns the barrier that the domain test needs. The
 * soul-book tests reset Seance, read count, talent and dimension when they finish. The last test
 * grants the Judgment gavel and checks that using it creates a gavel projectile owned by the
 * player.
 */
package com.caldanor.jujutsukaisenzone.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.entity.GavelProjectileEntity;
import com.caldanor.jujutsukaisenzone.player.BarrierTechniqueLevel;
import com.caldanor.jujutsukaisenzone.player.PlayerBarrierTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerSeanceTechniqueData;
import com.caldanor.jujutsukaisenzone.registry.ModItems;
import com.caldanor.jujutsukaisenzone.talent.InnateTalent;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentSource;
import com.caldanor.jujutsukaisenzone.technique.DomainExpansionLearnLogic;
import com.caldanor.jujutsukaisenzone.technique.ReverseTechniqueLearnLogic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.TestGame;

/** Each studybook's read goes to its learn logic and is spent only when accepted; skill 1 of Judgment grants the gavel, which battle mode throws. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ItemsTest {

    private static int booksInHand() {
        // Counts the main-hand stack, which is where give puts the books and where use takes them
        // from.
        return TestGame.player().m_21120_(InteractionHand.MAIN_HAND).m_41613_();
    }

    @Test
    void reverseStudybookRaisesTheLearnChanceAndIsConsumed() {
        // The chance is read before the use so the rise is measured against it; of the two books
        // given, one is spent.
        double before = ReverseTechniqueLearnLogic.getLearnChance(TestGame.player());
        String out = TestGame.run("give jujutsukaisenzone:reverse_studybook 2", "use");
        assertTrue(out.contains("Your chance to grasp Reverse Cursed Technique rises (1/3)"), out);
        assertTrue(ReverseTechniqueLearnLogic.getLearnChance(TestGame.player()) > before);
        assertEquals(1, booksInHand());
    }

    @Test
    @Order(1) // before the domain test, which needs the barrier learned
    void barrierStudybookReadsLearnTheBarrierOnWaking() {
        ServerPlayer player = TestGame.player();
        TestGame.run("give jujutsukaisenzone:barrier_studybook 5");
        // The reads needed depend on the innate talent (3, or 2 for a genius); read until refused.
        int reads = 0;
        // Each use not answering with the sleep message counts as an accepted read, and more than
        // 3 fails the test; the use that does answer with it spends no book, so with 3 reads
        // required 5 - 3 = 2 books remain.
        while (!TestGame.run("use").contains("Sleep, and the technique will settle in when you wake.")) {
            assertTrue(++reads <= 3, "a read past the requirement was accepted");
        }
        assertEquals(5 - reads, booksInHand());
        assertFalse(PlayerBarrierTechniqueData.hasLearned(player));
        // The wake-up event is posted directly instead of sleeping; learning happens only in its
        // handler, as the false just before shows.
        MinecraftForge.EVENT_BUS.post(new PlayerWakeUpEvent(player, false, true));
        assertTrue(PlayerBarrierTechniqueData.hasLearned(player));
    }

    @Test
    @Order(2)
    void domainStudybookRaisesTheEntryChanceUpToItsCapThenIsRefused() {
        ServerPlayer player = TestGame.player();
        // The level is set only if the ordered barrier test did not already teach it, so this test
        // also works when run alone.
        if (!PlayerBarrierTechniqueData.hasLearned(player)) {
            PlayerBarrierTechniqueData.setLevel(player, BarrierTechniqueLevel.BEGINNER);
        }
        double before = DomainExpansionLearnLogic.getEntryChance(player);
        TestGame.run("give jujutsukaisenzone:domain_studybook 5");
        // Each read up to MAX_STUDYBOOK_USES must succeed; the next is refused with FAIL and keeps
        // its book, so 5 - MAX_STUDYBOOK_USES books remain.
        for (int i = 0; i < DomainExpansionLearnLogic.MAX_STUDYBOOK_USES; i++) {
            assertTrue(TestGame.run("use").contains("use: SUCCESS"));
        }
        assertTrue(DomainExpansionLearnLogic.getEntryChance(player) > before);
        String refused = TestGame.run("use");
        assertTrue(refused.contains("This book has nothing more to teach you.") && refused.contains("use: FAIL"), refused);
        assertEquals(5 - DomainExpansionLearnLogic.MAX_STUDYBOOK_USES, booksInHand());
    }

    @Test
    void soulStudybookIsRefusedOutsideTheNetherAndTeachesSeanceInIt() {
        ServerPlayer before = TestGame.player();
        // In the overworld the read is refused, all 5 books stay, and Seance stays unlearned.
        String refused = TestGame.run("dim overworld", "give jujutsukaisenzone:soul_studybook 5", "use");
        assertTrue(refused.contains("The words only come alive in the Nether."), refused);
        assertEquals(5, booksInHand());
        assertFalse(PlayerSeanceTechniqueData.hasLearned(before));

        TestGame.run("dim the_nether", "give jujutsukaisenzone:soul_studybook 5");
        int reads = 0;
        // Reads in the Nether until Seance is learned; each read must succeed, and no more than 3
        // are allowed.
        while (!PlayerSeanceTechniqueData.hasLearned(TestGame.player())) {
            assertTrue(++reads <= 3 && TestGame.run("use").contains("use: SUCCESS"));
        }
        assertEquals(5 - reads, booksInHand());
        TestGame.run("dim overworld");
    }

    /** Reads made before a Genius talent lowers the requirement to them: the next book teaches Seance. */
    @Test
    void soulStudybookTeachesSeanceWhenGeniusLowersTheRequirementToTheReadsMade() {
        TestGame.run("dim the_nether", "/jjkz seanceTechnique set unlearned", "give jujutsukaisenzone:soul_studybook 5");
        ServerPlayer player = TestGame.player();
        // Talent and read count are zeroed so that two reads fall short of the normal requirement;
        // Genius then lowers the requirement to the two reads already made, and the third use
        // teaches.
        InnateTalentData.set(player, null, InnateTalentSource.NONE);
        PlayerSeanceTechniqueData.setStudybookReadCount(player, 0);
        TestGame.run("use", "use");
        InnateTalentData.set(player, InnateTalent.GENIUS, InnateTalentSource.ACQUIRED);
        String read = TestGame.run("use");
        assertTrue(read.contains("You have learned Seance Technique!"), read);
        // Talent, read count, Seance and dimension are reset so later tests start from the same
        // state.
        InnateTalentData.set(player, null, InnateTalentSource.NONE);
        PlayerSeanceTechniqueData.setStudybookReadCount(player, 0);
        TestGame.run("/jjkz seanceTechnique set unlearned", "dim overworld");
    }

    @Test
    void judgmentSkillOneGrantsTheGavelWhichBattleModeThrows() {
        // The talent rolled at login may be heavenly restriction, which allows no technique.
        InnateTalentData.set(TestGame.player(), null, InnateTalentSource.NONE);
        TestGame.run("/jjkz faction sorcerer", "give jujutsukaisenzone:trial_technique", "use",
                // An empty main hand, so the granted gavel lands in it.
                "give jujutsukaisenzone:trial_technique 0", "battle on", "key 1");
        ServerPlayer player = TestGame.player();
        assertTrue(player.m_21120_(InteractionHand.MAIN_HAND).m_150930_(ModItems.SM_GAVEL_WEAPON.get()));

        String out = TestGame.run("use");
        assertTrue(out.contains("use: SUCCESS"), out);
        // A gavel projectile owned by the player must exist within the player's bounding box grown
        // by 16 after the use.
        assertFalse(player.m_9236_().m_6443_(GavelProjectileEntity.class, player.m_20191_().m_82400_(16.0), e -> e.m_19749_() == player).isEmpty());
        TestGame.run("battle off");
    }
}
