/*
 * Checks several event-driven systems end to end through the shared TestGame: emotional release
 * charging and its cancel on damage, cut-mark decay, ratio weak-spot expiry, health scaling of
 * other mods' hostile mobs, and the faction prompt at login. A class-wide setup clears the innate
 * talent once, so no test here starts with a restriction that would forbid cursed energy. The
 * spawn helper returns the last living non-player entity in the level's list, so the spawning
 * tests rely on the new mob coming last.
 */
package com.caldanor.jujutsukaisenzone.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.dismemberment.DismembermentSystem;
import com.caldanor.jujutsukaisenzone.heaven.scale.ExternalMobPowerScale;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerEmotionalReleaseData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentSource;
import com.caldanor.jujutsukaisenzone.technique.skill.RatioBodyPart;
import com.caldanor.jujutsukaisenzone.technique.skill.RatioSpotLogic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.TestGame;

/** Parts the mod's event handlers now start, each through the job it serves. */
class JoinedPartsTest {

    /**
     * Runs once for the whole class, so every test below shares the cleared talent unless it sets
     * one itself.
     */
    @BeforeAll
    static void noHeavenlyRestriction() {
        // A heavenly restriction (a random talent) forbids cursed energy, so none is set.
        InnateTalentData.set(TestGame.player(), null, InnateTalentSource.NONE);
    }

    /** The entity the last typed spawn line added. */
    private static LivingEntity spawn(String line) {
        TestGame.run(line);
        // Keeps the last living entity other than the player in iteration order; if only the
        // player lives, the result is null.
        Entity last = null;
        for (Entity entity : TestGame.player().m_9236_().m_8583_()) {
            if (entity instanceof LivingEntity && entity != TestGame.player()) last = entity;
        }
        return (LivingEntity) last;
    }

    @Test
    void emotionalReleaseRegeneratesCursedEnergyWhileChargingAndEndsOnDamage() {
        ServerPlayer player = TestGame.player();
        TestGame.run("/jjkz cursedEnergy set 500", "battle on");
        // Current energy is lowered to 100, under the 500 maximum, so regeneration has room to
        // show as a rise.
        PlayerCursedEnergyData.setCurrent(player, 100);

        // What holding Z sends.
        ModNetwork.sendEmotionalReleaseToServer((byte) 0);
        assertTrue(PlayerEmotionalReleaseData.isCharging(player));
        long start = PlayerEmotionalReleaseData.getChargeStartTick(player);
        TestGame.run("tick 45");
        assertTrue(PlayerEmotionalReleaseData.isCharging(player));
        // After 45 ticks the last regen tick is exactly start + 40: one regen happened at 40 ticks
        // and none yet at 80.
        assertEquals(start + 40, PlayerEmotionalReleaseData.getLastRegenTick(player));
        assertTrue(PlayerCursedEnergyData.getCurrent(player) > 100);

        // One point of damage is enough to end charging and put the player on cooldown at the
        // current game time.
        TestGame.run("hurt 1");
        assertFalse(PlayerEmotionalReleaseData.isCharging(player));
        assertTrue(PlayerEmotionalReleaseData.isOnCooldown(player, player.m_9236_().m_46467_()));
    }

    @Test
    void cutMarksDecayOneEveryFortyTicks() {
        LivingEntity ravager = spawn("spawn minecraft:ravager 2 -60 2");
        DismembermentSystem.applyCutMarks(TestGame.player(), ravager, RatioBodyPart.LEFT_ARM, 12.0F, 0.0F);
        int marks = DismembermentSystem.getCutMarks(ravager, RatioBodyPart.LEFT_ARM);
        // At least 5 marks are needed so that the 5 decays expected in the next 200 ticks can all
        // be counted.
        assertTrue(marks >= 5, "marks " + marks);

        // One mark per 40 ticks over 200 ticks: 200 / 40 = 5 marks removed.
        TestGame.run("tick 200");
        assertEquals(marks - 5, DismembermentSystem.getCutMarks(ravager, RatioBodyPart.LEFT_ARM));
    }

    @Test
    void aRatioWeakSpotIsClearedOnceItExpires() {
        LivingEntity ravager = spawn("spawn minecraft:ravager -2 -60 2");
        assertTrue(RatioSpotLogic.tryApplySpot(TestGame.player(), ravager));
        assertNotNull(RatioSpotLogic.getPart(ravager));

        // Waiting one tick past the player's spot duration puts the check after the expiry point.
        TestGame.run("tick " + (RatioSpotLogic.spotDurationTicks(TestGame.player()) + 1));
        assertNull(RatioSpotLogic.getPart(ravager));
    }

    @Test
    void aHostileMobFromAnotherModIsScaledToTheOnlinePlayersHealthWhenItJoins() {
        // A special curse level, applied after a tick, must raise the player's maximum health
        // above 20; otherwise the scale would be 1 and prove nothing.
        TestGame.run("/jjkz curseLevel set special", "tick");
        float playerMax = TestGame.player().m_21233_();
        assertTrue(playerMax > 20.0F, "player max health " + playerMax);

        LivingEntity caveSpider = spawn("spawn minecraft:cave_spider 0 -60 -3");
        // The scale is player max health / 20; for a player with 60 max health it is 3, so the
        // spider's max health is its base value × 3, and its current health is set to match.
        assertEquals(playerMax / 20.0, ExternalMobPowerScale.readHealthScale(caveSpider), 0.001);
        double base = caveSpider.m_21051_(Attributes.f_22276_).m_22115_();
        assertEquals(base * playerMax / 20.0, caveSpider.m_21233_(), 0.01);
        assertEquals(caveSpider.m_21233_(), caveSpider.m_21223_(), 0.01);
    }

    @Test
    void aPlayerWithoutFactionIsOfferedTheChoiceOnLoginUntilChoosing() {
        // Without a faction the relog output must show the faction choice; after /jjkz select the
        // next relog shows the joined faction and no prompt.
        String login = TestGame.run("relog");
        assertTrue(login.contains("[chat] 选择阵营：【咒术师】，【诅咒师】，【咒灵】，【平民】"), login);

        String chosen = TestGame.run("/jjkz select sorcerer", "relog");
        assertTrue(chosen.contains("你已加入阵营：【咒术师】"), chosen);
        assertFalse(chosen.contains("选择阵营："), chosen);
    }
}
