/*
 * Drives the four effects directly. Star marks of two types are detonated at a spirit's block to
 * apply armour break or confusion, while electrified and vulnerability are added as plain effect
 * instances. Each test then advances game ticks and reads the mob's or player's state, both while
 * the effect lasts and after it runs out, so every test also checks what is left once it ends.
 */
package com.caldanor.jujutsukaisenzone.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.player.StarMark;
import com.caldanor.jujutsukaisenzone.player.StarMarkType;
import com.caldanor.jujutsukaisenzone.registry.ModAttributes;
import com.caldanor.jujutsukaisenzone.registry.ModEffects;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.skill.StarMarkDetonation;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** The four effects the star marks and Nue's lightning leave, each doing what its name says over ticks. */
class EffectsTest {

    /** A grade 3 curse spirit (armour 2) spawned at x, z on the ground. */
    private static Mob spawnSpirit(int x, int z) {
        TestGame.run("spawn jujutsukaisenzone:grade_3_curse_spirit_a " + x + " -60 " + z);
        // The search box spans one block either side of x, z and returns the first mob found, so
        // each test spawns at its own ±12 corner to avoid picking up another test's spirit.
        return TestGame.player().m_284548_()
                .m_6443_(Mob.class, new AABB(x - 1, -61, z - 1, x + 1, -58, z + 1), e -> true).get(0);
    }

    private static void detonate(StarMarkType type, int x, int z) {
        ServerPlayer player = TestGame.player();
        // A block mark at height -60 in the player's dimension; the tests vary only its type and
        // place.
        StarMark mark = new StarMark(StarMark.Kind.BLOCK, player.m_9236_().m_46472_(), new BlockPos(x, -60, z),
                null, type, 1, 0L, null, 0.5F, 0.5F);
        StarMarkDetonation.detonate(player, mark, new Vec3(x, -60, z));
    }

    @Test
    void mimosaDetonationBreaksArmourUntilTheEffectRunsOut() {
        Mob spirit = spawnSpirit(12, 12);
        assertEquals(2, spirit.m_21230_());

        detonate(StarMarkType.MIMOSA, 12, 12);
        assertTrue(spirit.m_21023_(ModEffects.STAR_ARMOR_BREAK.get()));
        assertEquals(0, spirit.m_21230_());

        // One tick past the duration, so the effect has surely expired and the armour value must
        // be back to 2.
        TestGame.run("tick " + (StarMarkDetonation.EFFECT_DURATION_TICKS + 1));
        assertTrue(!spirit.m_21023_(ModEffects.STAR_ARMOR_BREAK.get()));
        assertEquals(2, spirit.m_21230_());
    }

    @Test
    void ginanDetonationMakesAMobLoseItsTargetEveryTick() {
        Mob spirit = spawnSpirit(12, -12);
        spirit.m_6710_(TestGame.player());

        detonate(StarMarkType.GINAN, 12, -12);
        assertTrue(spirit.m_21023_(ModEffects.STAR_CONFUSION.get()));
        TestGame.run("tick");
        assertNull(spirit.m_5448_());
        // Setting the target again and seeing it cleared on the next tick shows the effect acts
        // each tick, not once on detonation.
        spirit.m_6710_(TestGame.player());
        TestGame.run("tick");
        assertNull(spirit.m_5448_());

        // After the duration runs out, a freshly set target sticks.
        TestGame.run("tick " + StarMarkDetonation.EFFECT_DURATION_TICKS);
        spirit.m_6710_(TestGame.player());
        TestGame.run("tick");
        assertSame(TestGame.player(), spirit.m_5448_());
    }

    @Test
    void electrifiedHurtsOncePerSecondWhileItLasts() {
        ServerPlayer player = TestGame.player();
        player.m_7292_(new MobEffectInstance(ModEffects.ELECTRIFIED.get(), 100, 0, false, true, true));
        String status = TestGame.run("status");
        assertTrue(status.contains("effect jujutsukaisenzone:electrified level 1, 100 ticks"), status);

        float before = player.m_21223_();
        // The first hit lands on the first tick; with one hit each 20 ticks over 100, ticks 1, 21,
        // 41, 61 and 81 give 5 in all, checked after 1 + 19 + 80 ticks.
        TestGame.run("tick");
        float afterFirst = player.m_21223_();
        assertEquals(1.0F, before - afterFirst, 0.1F);
        TestGame.run("tick 19");
        assertEquals(afterFirst, player.m_21223_(), 0.1F);
        TestGame.run("tick 80");
        assertEquals(5.0F, before - player.m_21223_(), 0.5F);

        // Forty more ticks pass the 100-tick end: the effect is gone and no damage is added.
        status = TestGame.run("tick 40", "status");
        assertTrue(!status.contains("electrified"), status);
        assertEquals(5.0F, before - player.m_21223_(), 0.5F);
    }

    @Test
    void vulnerabilityLetsTechniqueHitsThroughResistance() {
        Mob guarded = spawnSpirit(-12, 12);
        Mob vulnerable = spawnSpirit(-12, -12);
        // Both resist half of a technique hit; the damage roll varies by at most a tenth.
        guarded.m_21051_(ModAttributes.TECHNIQUE_RESISTANCE.get()).m_22100_(50.0D);
        vulnerable.m_21051_(ModAttributes.TECHNIQUE_RESISTANCE.get()).m_22100_(50.0D);
        vulnerable.m_7292_(new MobEffectInstance(ModEffects.VULNERABILITY.get(), 100, 0, false, true, true));

        float guardedBefore = guarded.m_21223_();
        float vulnerableBefore = vulnerable.m_21223_();
        TechniqueDamageSources.deal(guarded, null, 1.0F, SkillDamageType.TECHNIQUE);
        TechniqueDamageSources.deal(vulnerable, null, 1.0F, SkillDamageType.TECHNIQUE);
        float guardedLoss = guardedBefore - guarded.m_21223_();
        float vulnerableLoss = vulnerableBefore - vulnerable.m_21223_();
        assertTrue(guardedLoss > 0.0F);
        // For the same 1.0 hit, the vulnerable spirit must lose more than 1.2 times what the
        // guarded one loses.
        assertTrue(vulnerableLoss > guardedLoss * 1.2F, guardedLoss + " vs " + vulnerableLoss);

        TestGame.run("tick 101");
        assertTrue(!vulnerable.m_21023_(ModEffects.VULNERABILITY.get()));
        // Once the effect ends, the resistance attribute reads its set 50 again.
        assertEquals(50.0D, vulnerable.m_21133_(ModAttributes.TECHNIQUE_RESISTANCE.get()), 1.0E-6);
    }
}
