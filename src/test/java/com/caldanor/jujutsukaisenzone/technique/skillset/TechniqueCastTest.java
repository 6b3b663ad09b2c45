/*
 * Casts skill 1 of each innate technique, by key or through TechniqueSkillSetRegistry, at a
 * freshly spawned grade 3 curse spirit and checks its effect. It then checks the refusals: an
 * active cooldown, missing cursed energy, a locked skill, a max-output charge released outside
 * battle mode, and a brain-damage abort. Every test begins with bindFacingTarget. The static x,
 * the battle mode set once in sorcerer, and the player itself carry over between tests. Tests that
 * change the no-cooldown rule, battle mode or brain damage restore them in a finally block.
 */
package com.caldanor.jujutsukaisenzone.technique.skillset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestGame.said;

import com.caldanor.jujutsukaisenzone.entity.Grade3CurseSpiritAEntity;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.PlayerBrainDamageData;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerStarMarkData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentSource;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentWeaponLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.RatioSpotLogic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.TestGame;

/** Skill 1 of every innate technique cast from the key, and the refusals of the casting economy. */
class TechniqueCastTest {
    /** Each test plays on ground of its own: skills such as Kai cut the blocks they cross. */
    private static double x = -22.5;

    @BeforeAll
    static void sorcerer() {
        TestGame.run("/jjkz faction sorcerer", "battle on");
    }

    @Test
    void limitlessBluePullsAndHurtsTheTarget() {
        Grade3CurseSpiritAEntity target = bindFacingTarget("innate_technique_limitless");
        // Blue has 5 ticks to act. The spirit was spawned at z 4.5, so ending beyond z 5.0 means
        // it moved away from the caster.
        TestGame.run("key 1", "tick 5");
        assertTrue(target.m_20189_() > 5.0, "pulled toward Blue, at z " + target.m_20189_());
        assertTrue(target.m_21223_() < target.m_21233_());
    }

    @Test
    void shrineKaiCutsTheTarget() {
        Grade3CurseSpiritAEntity target = bindFacingTarget("slash_technique_sukuna");
        // Kai gets 40 ticks for its cut to land before the spirit is read.
        TestGame.run("key 1", "tick 40");
        assertTrue(target.m_21223_() < target.m_21233_());
    }

    @Test
    void judgmentGavelIsGranted() {
        bindFacingTarget("trial_technique");
        // Checking that the gavel is absent right after binding shows that the key press alone
        // grants it.
        assertFalse(JudgmentWeaponLogic.hasGavelWeapon(TestGame.player()));
        TestGame.run("key 1");
        assertTrue(JudgmentWeaponLogic.hasGavelWeapon(TestGame.player()));
    }

    @Test
    void ratioMarksAWeakPointOnTheTarget() {
        Grade3CurseSpiritAEntity target = bindFacingTarget("ratio_technique");
        String printed = TestGame.run("key 1");
        assertTrue(printed.contains("七三弱点："), printed);
        ServerPlayer player = TestGame.player();
        // hasActiveSpot is asked with the spirit, the caster's UUID and the current game time, so
        // the spot must still be active on the tick of the check.
        assertTrue(RatioSpotLogic.hasActiveSpot(target, player.m_20148_(), player.m_9236_().m_46467_()));
    }

    @Test
    void tenShadowsHandShadowHidesThePlayer() {
        bindFacingTarget("ten_shadows_technique");
        String printed = TestGame.run("key 1");
        assertTrue(printed.contains("手之影"), printed);
        assertTrue(TestGame.player().m_21023_(MobEffects.f_19609_));
    }

    @Test
    void loveRendezvousMarksTheBlockLookedAt() {
        bindFacingTarget("love_rendezvous");
        // Looking at y -61, z 2.5 aims at the ground two blocks ahead instead of at the spirit, so
        // skill 1 marks a block.
        String printed = TestGame.run("look " + x + " -61 2.5", "key 1");
        assertTrue(printed.contains("已标记方块"), printed);
    }

    @Test
    void loveRendezvousPullsALoneMarkedTargetTowardTheCaster() {
        Grade3CurseSpiritAEntity target = bindFacingTarget("love_rendezvous");
        // Clearing the stars left by earlier tests makes the spirit the only marked target once
        // attack has marked it.
        PlayerStarMarkData.clearAll(TestGame.player());
        // The 200 technique intel is added before the unlock request for Star Pull, which is bound
        // to key 2.
        TestGame.run("/jjkz techniqueIntel add 200");
        ModNetwork.sendUnlockSkillRequest("love_rendezvous", LoveRendezvousTechniqueSkillSet.SKILL_STAR_PULL);
        String printed = TestGame.run("attack", "key 2", "tick 20");
        assertTrue(printed.contains("1 个目标正被拉向你"), printed);
        // The spirit was spawned at z 4.5, so anything under 4.0 after 20 ticks means it moved
        // toward the player at z 0.5.
        assertTrue(target.m_20189_() < 4.0, "pulled toward the caster, at z " + target.m_20189_());
    }

    @Test
    void withTheNoCooldownRuleBlueCastsTwiceInARow() {
        bindFacingTarget("innate_technique_limitless");
        // The first key press puts Blue on its cooldown. With the rule on, the direct second cast
        // must spend energy and print no cooldown message.
        TestGame.run("/jjkz modRules skillNoCooldown on", "key 1");
        try {
            int energy = PlayerCursedEnergyData.getCurrent(TestGame.player());
            String printed = said(() -> TechniqueSkillSetRegistry.useSkillSlot(TestGame.player(), 1));
            assertFalse(printed.contains("招式冷却中："), printed);
            assertTrue(PlayerCursedEnergyData.getCurrent(TestGame.player()) < energy);
        } finally {
            // The rule is turned off again even if an assertion fails, so later tests see normal
            // cooldowns.
            TestGame.run("/jjkz modRules skillNoCooldown off");
        }
    }

    @Test
    void aSecondCastInsideTheCooldownIsRefused() {
        bindFacingTarget("innate_technique_limitless");
        TestGame.run("key 1");
        int energy = PlayerCursedEnergyData.getCurrent(TestGame.player());
        // The key press just started Blue's cooldown, so this immediate call is refused, and
        // energy must equal the value read between the two.
        String printed = said(() -> TechniqueSkillSetRegistry.useSkillSlot(TestGame.player(), 1));
        assertTrue(printed.contains("招式冷却中："), printed);
        assertEquals(energy, PlayerCursedEnergyData.getCurrent(TestGame.player()));
    }

    @Test
    void aCastWithoutEnoughCursedEnergyIsRefusedAndStartsNoCooldown() {
        bindFacingTarget("innate_technique_limitless");
        TestGame.run("/jjkz cursedEnergy set 0");
        String printed = said(() -> TechniqueSkillSetRegistry.useSkillSlot(TestGame.player(), 1));
        assertTrue(printed.contains("咒力不足，无法释放该招式。"), printed);
        // bindFacingTarget removed Blue's cooldown tag, so the tag being present now could only
        // come from this refused call.
        assertFalse(TestGame.player().getPersistentData().m_128441_(blueCooldownTag()));
    }

    @Test
    void aSkillNotUnlockedIsRefused() {
        bindFacingTarget("innate_technique_limitless");
        int energy = PlayerCursedEnergyData.getCurrent(TestGame.player());
        // The skill is called by id on the skill set itself, bypassing the slot keys. A fresh
        // binding leaves limitless_blue_strangle locked.
        IInnateTechniqueSkillSet limitless = TechniqueSkillSetRegistry.get("limitless").orElseThrow();
        String printed = said(() -> limitless.useSkill(TestGame.player(), "limitless_blue_strangle"));
        assertTrue(printed.contains("该招式尚未解锁。"), printed);
        assertEquals(energy, PlayerCursedEnergyData.getCurrent(TestGame.player()));
    }

    /** A max-output charge begun in battle mode and released, fully held, after leaving it casts nothing. */
    @Test
    void aMaxOutputChargeReleasedOutOfBattleModeCastsNothing() {
        bindFacingTarget("innate_technique_limitless");
        ServerPlayer player = TestGame.player();
        // The charge begins while battle mode is on. Then 61 ticks pass with it off, so the
        // release counts as fully held, and it must leave energy unchanged.
        TechniqueSkillSetRegistry.beginMaxOutputCharge(player, 1);
        TestGame.run("battle off", "tick 61");
        try {
            int energy = PlayerCursedEnergyData.getCurrent(player);
            TechniqueSkillSetRegistry.castMaxOutput(player, 1);
            assertEquals(energy, PlayerCursedEnergyData.getCurrent(player));
        } finally {
            // Battle mode is turned back on for later tests, which rely on the setting made once
            // in sorcerer.
            TestGame.run("battle on");
        }
    }

    /** At full brain damage a cast fails half the time: it is paid for, and nothing is cast. */
    @Test
    void heavyBrainDamageAbortsAPaidCast() {
        bindFacingTarget("slash_technique_sukuna");
        ServerPlayer player = TestGame.player();
        PlayerBrainDamageData.setBrainDamage(player, PlayerBrainDamageData.getBrainMax(player));
        try {
            boolean aborted = false;
            // Tries up to 64 casts at full brain damage. At the stated half chance, 64 casts
            // without an abort happen with probability 2^-64, so the loop all but always finds
            // one.
            for (int i = 0; i < 64 && !aborted; i++) {
                int energy = PlayerCursedEnergyData.getCurrent(player);
                int entities = player.m_284548_().m_8583_().size();
                String printed = said(() -> TechniqueSkillSetRegistry.useSkillSlot(player, 1));
                aborted = printed.contains("脑损过重，术式释放失败");
                if (aborted) {
                    // An aborted cast must have cost exactly 40 cursed energy and added no entity
                    // to the level.
                    assertEquals(energy - 40, PlayerCursedEnergyData.getCurrent(player));
                    assertEquals(entities, player.m_284548_().m_8583_().size());
                }
            }
            assertTrue(aborted);
        } finally {
            // Brain damage goes back to 0 even on failure, so other tests cast normally.
            PlayerBrainDamageData.setBrainDamage(player, 0);
        }
    }

    /**
     * Binds the technique with its binder item on a player with cursed energy to spare, and faces
     * a fresh grade 3 curse spirit 4 blocks away, 4 blocks aside from the last test's. The
     * faction's talent roll may have given Heavenly Restriction, which refuses every binder, so
     * the talent is cleared first.
     */
    private static Grade3CurseSpiritAEntity bindFacingTarget(String binderItem) {
        ServerPlayer player = TestGame.player();
        InnateTalentData.set(player, null, InnateTalentSource.NONE);
        for (Entity entity : player.m_284548_().m_8583_()) {
            if (entity != player) {
                entity.m_146870_();
            }
        }
        // Removing Blue's cooldown tag lets each Limitless test cast skill 1 at once, even if an
        // earlier test left Blue cooling down.
        player.getPersistentData().m_128473_(blueCooldownTag());
        // x rises by 4 per call: from -22.5 the first test stands at -18.5, the next at -14.5, and
        // so on, so blocks cut by one test do not affect the next.
        x += 4.0;
        String printed = TestGame.run("tp " + x + " -60 0.5", "/jjkz cursedEnergy set 10000", "/jjkz cursedEnergy fill",
                "give jujutsukaisenzone:" + binderItem, "use",
                "spawn jujutsukaisenzone:grade_3_curse_spirit_a " + x + " -60 4.5", "look " + x + " -59 4.5");
        // A failed bind stops the test here, instead of testing whatever technique was bound
        // before.
        assertTrue(printed.contains("你的生得术式已绑定为："), printed);
        // After the removal loop, the first grade 3 curse spirit is the one just spawned at z 4.5.
        return (Grade3CurseSpiritAEntity) player.m_284548_().m_8583_().stream()
                .filter(Grade3CurseSpiritAEntity.class::isInstance).findFirst().orElseThrow();
    }

    /**
     * Looks up Limitless in the registry, finds its configurable skill with id limitless_blue, and
     * returns that skill's cooldownTag, the string the tests pass to the player's persistent data.
     * It throws if either Limitless or Blue is missing.
     */
    private static String blueCooldownTag() {
        return TechniqueSkillSetRegistry.get("limitless").orElseThrow().getConfigurableSkills().stream()
                .filter(skill -> skill.skillId().equals("limitless_blue")).findFirst().orElseThrow().cooldownTag();
    }
}
