/*
 * Sets up once for the whole class a sorcerer bound to Ten Shadows, with every shikigami tamed and
 * shikigami mode on. Each test casts one shikigami ability straight through its Logic class, with
 * ShikigamiAbilitySource.PLAYER and no explicit target. Each test begins with summonFacing, which
 * removes every other entity, so spirits and shikigami from earlier tests are gone. Each test also
 * stands on its own x column (-10.5, 10.5, 20.5). The player and its cooldown data are shared
 * across tests, so the pounce test clears the cooldowns it set.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.entity.Grade3CurseSpiritAEntity;
import com.caldanor.jujutsukaisenzone.player.PlayerShikigamiCooldownData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsContractData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsModeData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentSource;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.TenShadowsAbilities;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.TenShadowsFieldQuery;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.TenShadowsShikigamiMode;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.TestGame;

/** Shikigami abilities cast by their owner on a curse spirit. */
class TenShadowsAbilitiesTest {
    @BeforeAll
    static void tenShadowsUser() {
        ServerPlayer player = TestGame.player();
        TestGame.run("/jjkz faction sorcerer", "battle on");
        // The talent is cleared before the binder is used, so a talent rolled for the faction
        // cannot stop Ten Shadows from binding.
        InnateTalentData.set(player, null, InnateTalentSource.NONE);
        TestGame.run("give jujutsukaisenzone:ten_shadows_technique", "use");
        PlayerTenShadowsContractData.grantAllTamed(player);
        PlayerTenShadowsModeData.set(player, true);
    }

    /** The target is gone when the serpent comes up: it comes up where it went down, not in the ground. */
    @Test
    void aSerpentWhoseTargetIsGoneResurfacesWhereItSank() {
        Mob serpent = summonFacing(TenShadowsShikigami.GREAT_SERPENT, -10.5);
        double y = serpent.m_20186_();
        TestGame.run("spawn jujutsukaisenzone:grade_3_curse_spirit_a -10.5 -60 6.5");
        // The spirit is spawned 6 blocks ahead, the ambush is cast, and the spirit is then
        // discarded while the serpent is down. After 20 ticks the serpent must be back at the y
        // read before the cast, within 1.0E-6.
        assertTrue(GreatSerpentAmbushLogic.cast(TestGame.player(), null, ShikigamiAbilitySource.PLAYER));
        spirit().m_146870_();
        TestGame.run("tick 20");
        assertEquals(y, serpent.m_20186_(), 1.0E-6);
    }

    /** A meteor on a target under a roof 16 blocks up leaves the roof standing. */
    @Test
    void aMeteorUnderARoofLeavesTheRoof() {
        summonFacing(TenShadowsShikigami.MAX_ELEPHANT, 10.5);
        TestGame.run("spawn jujutsukaisenzone:grade_3_curse_spirit_a 10.5 -60 6.5", "look 10.5 -59 6.5");
        // The roof is one block 16 above the ground at -60, straight over the spirit. It is read
        // right after cast returns.
        BlockPos roof = BlockPos.m_274561_(10.5, -60 + 16, 6.5);
        TestGame.player().m_284548_().m_7731_(roof, Blocks.f_50493_.m_49966_(), 3);
        assertTrue(MaxElephantMeteorLogic.cast(TestGame.player(), null, ShikigamiAbilitySource.PLAYER));
        assertEquals(Blocks.f_50493_, TestGame.player().m_284548_().m_8055_(roof).m_60734_());
    }

    /** A pounce at a target 6 blocks off, with a wall behind it, hits it where the leap lands by the wall. */
    @Test
    void aPounceHitsWhereTheLeapLands() {
        ServerPlayer player = TestGame.player();
        summonFacing(TenShadowsShikigami.DIVINE_DOGS, 20.5);
        // Both dog abilities get a cooldown ending 1000 ticks from the current game time. The
        // explicit cast below must still return true.
        long until = player.m_9236_().m_46467_() + 1000;
        PlayerShikigamiCooldownData.setAbilityCooldown(player, TenShadowsShikigamiMode.MODE_ID, TenShadowsAbilities.BITE, until);
        PlayerShikigamiCooldownData.setAbilityCooldown(player, TenShadowsShikigamiMode.MODE_ID, TenShadowsAbilities.POUNCE, until);
        // Builds a six-block column from y -60 to -55 at z 9.5, three blocks past the spirit at z
        // 6.5, as the wall the leap lands against.
        for (int y = -60; y < -54; y++) {
            player.m_284548_().m_7731_(BlockPos.m_274561_(20.5, y, 9.5), Blocks.f_50493_.m_49966_(), 3);
        }
        TestGame.run("spawn jujutsukaisenzone:grade_3_curse_spirit_a 20.5 -60 6.5");
        Grade3CurseSpiritAEntity spirit = spirit();
        // Every living dog is moved to z 0.5, six blocks short of the spirit, and given the spirit
        // as its target, so the pounce starts from a fixed distance.
        for (Mob dog : TenShadowsFieldQuery.aliveMobs(player, TenShadowsShikigami.DIVINE_DOGS)) {
            dog.m_6021_(20.5, -60, 0.5);
            dog.m_6710_(spirit);
        }
        float health = spirit.m_21223_();
        assertTrue(DivineDogsPounceLogic.cast(player, null, ShikigamiAbilitySource.PLAYER));
        TestGame.run("tick 30");
        // Both cooldowns are cleared and the column is replaced before the assertion. This holds
        // whether or not the hit landed, so later tests start without them.
        PlayerShikigamiCooldownData.clearAbility(player, TenShadowsShikigamiMode.MODE_ID, TenShadowsAbilities.BITE);
        PlayerShikigamiCooldownData.clearAbility(player, TenShadowsShikigamiMode.MODE_ID, TenShadowsAbilities.POUNCE);
        for (int y = -60; y < -54; y++) {
            player.m_284548_().m_7731_(BlockPos.m_274561_(20.5, y, 9.5), Blocks.f_50016_.m_49966_(), 3);
        }
        assertTrue(spirit.m_21223_() < health, "health " + spirit.m_21223_());
    }

    /** Clears the level but the player, stands at x, and summons the shikigami behind the player. */
    private static Mob summonFacing(TenShadowsShikigami shikigami, double x) {
        // Removes every entity except the player, then stands at (x, -60, 0.5) looking toward
        // negative z. It toggles the shikigami out by its index and returns the first of its
        // living mobs. If none came out, get(0) throws.
        ServerPlayer player = TestGame.player();
        for (Entity entity : player.m_284548_().m_8583_()) {
            if (entity != player) entity.m_146870_();
        }
        TestGame.run("tp " + x + " -60 0.5", "look " + x + " -59 -4.5");
        TenShadowsSummonLogic.toggleShikigami(player, shikigami.index());
        return TenShadowsFieldQuery.aliveMobs(player, shikigami).get(0);
    }

    /**
     * Returns the first grade 3 curse spirit among the level's entities, throwing when there is
     * none. After summonFacing's removal, only the spirit spawned by the test remains.
     */
    private static Grade3CurseSpiritAEntity spirit() {
        return TestGame.player().m_284548_().m_8583_().stream()
                .filter(Grade3CurseSpiritAEntity.class::isInstance).map(Grade3CurseSpiritAEntity.class::cast)
                .findFirst().orElseThrow();
    }
}
