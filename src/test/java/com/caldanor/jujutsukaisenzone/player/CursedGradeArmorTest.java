package com.caldanor.jujutsukaisenzone.player;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** A cursed grade's armour takes part of a mob's hit away, as armour does in the game; generic damage passes armour. */
class CursedGradeArmorTest {
    @Test
    void atGradeTwoAMobHitCostsLessHealthThanGenericDamage() {
        ServerPlayer player = TestGame.player();
        TestGame.run("/jjkz curseLevel set grade_2", "tick 25", "spawn minecraft:zombie 0.5 -60 2.5");
        float generic = lost(player, "hurt 10");
        float mob = lost(player, "hurt 10 minecraft:zombie");
        // The mod's variance keeps generic damage within 9 to 11; armour 12 takes more than that off a mob's hit of 10.
        assertTrue(generic >= 9.0F && generic <= 11.0F, "generic damage took " + generic + " with armour " + player.m_21230_());
        assertTrue(mob < 9.0F, "a mob's hit took " + mob + " with armour " + player.m_21230_());
    }

    private static float lost(ServerPlayer player, String line) {
        player.m_21153_(player.m_21233_());
        player.f_19802_ = 0;
        float before = player.m_21223_();
        TestGame.run(line);
        return before - player.m_21223_();
    }
}
