package com.caldanor.jujutsukaisenzone.entity.behavior;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.entity.Grade3CurseSpiritAEntity;
import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.player.PlayerSkillBarConfig;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockResult;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** Limitless Red (its own game: the blast leaves a crater in the shared ground). */
class LimitlessRedTest {
    /**
     * Red charges at the caster's forearm (Epic Fight's rest pose here), flies level along the look over the rabbit
     * into the curse spirit and explodes: the blast hurts what is near and leaves a crater short of the caster.
     */
    @Test
    void redKillsARabbitAndHurtsTheCurseSpiritBehindIt() {
        ServerPlayer player = TestGame.player();
        TestGame.run("/jjkz faction sorcerer", "battle on", "tp 0.5 -60 0.5", "/jjkz cursedEnergy set 10000", "/jjkz cursedEnergy fill",
                "give jujutsukaisenzone:innate_technique_limitless", "use", "/jjkz reverseTechnique grant", "/jjkz techniqueIntel add 100");
        assertTrue(SkillUnlockLogic.tryUnlockSkill(player, "limitless", "limitless_red") == SkillUnlockResult.SUCCESS);
        PlayerSkillBarConfig.setSkillId(player, "limitless", 2, "limitless_red");
        TestGame.run("spawn minecraft:rabbit 0.5 -60 15.5", "spawn jujutsukaisenzone:grade_3_curse_spirit_a 0.5 -60 18.5", "look 0.5 -58.38 18.5");
        LivingEntity rabbit = player.m_284548_().m_45976_(LivingEntity.class, player.m_20191_().m_82400_(19.0)).stream()
                .filter(e -> e != player && !(e instanceof Grade3CurseSpiritAEntity)).findFirst().orElseThrow();
        Grade3CurseSpiritAEntity spirit = player.m_284548_().m_45976_(Grade3CurseSpiritAEntity.class, player.m_20191_().m_82400_(22.0)).get(0);
        TestGame.run("key 2", "tick 10");
        Entity red = player.m_284548_().m_8583_().stream().filter(SpecialEffectEntity.class::isInstance).findFirst().orElseThrow();
        assertTrue(red.m_20186_() > player.m_20186_() + 0.8, "charging at the forearm, y " + red.m_20186_());
        TestGame.run("tick 50");
        assertFalse(rabbit.m_6084_());
        assertTrue(spirit.m_21223_() < spirit.m_21233_(), "curse spirit health " + spirit.m_21223_());
        // The dirt near the blast is cleared; bedrock withstands it, so nothing falls out of the world.
        ServerLevel level = player.m_284548_();
        assertTrue(level.m_8055_(new BlockPos(0, -61, 16)).m_60795_(), "a crater");
        assertSame(Blocks.f_50752_, level.m_8055_(new BlockPos(0, -64, 16)).m_60734_());
        assertTrue(player.m_20186_() >= -60.0, "the player stands at y " + player.m_20186_());
    }

    /** A red arrow, four blocks a tick, meets a one-block wall two and a half blocks ahead: it explodes there. */
    @Test
    void redArrowExplodesAtAWallInsteadOfPassingThrough() {
        ServerPlayer player = TestGame.player();
        ServerLevel level = player.m_284548_();
        BlockPos wall = new BlockPos(-16, -51, -13);
        level.m_7731_(wall, Blocks.f_50493_.m_49966_(), 3);
        SpecialEffectEntity red = ModEntities.SPECIAL_EFFECT_ENTITY.get().m_20615_(level);
        red.m_6034_(-15.5, -50.5, -9.5);
        LimitlessRedArrowBehavior arrow = new LimitlessRedArrowBehavior();
        arrow.configure(player, false, new Vec3(0.0, 0.0, -4.0));
        red.attach(arrow);
        level.m_7967_(red);
        TestGame.run("tick 15");
        assertTrue(level.m_8055_(wall).m_60795_(), "the wall is blown away");
        assertTrue(red.m_213877_(), "the red is gone, at z " + red.m_20189_());
    }
}
