package com.caldanor.jujutsukaisenzone.player;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** A cursed grade's armour takes part of the damage away, as armour does in the game. */
class CursedGradeArmorTest {
    @Test
    void atGradeOneTheSameHitCostsLessHealth() {
        ServerPlayer player = TestGame.player();
        float before = player.m_21223_();
        TestGame.run("hurt 10");
        float unarmoured = before - player.m_21223_();

        TestGame.run("/jjkz curseLevel set grade_1", "tick 25");
        player.m_21153_(player.m_21233_());
        player.f_19802_ = 0;
        before = player.m_21223_();
        TestGame.run("hurt 10");
        float armoured = before - player.m_21223_();
        assertTrue(armoured > 0.0F && armoured < unarmoured * 0.8F, "lost " + armoured + " with armour " + player.m_21230_());
    }
}
