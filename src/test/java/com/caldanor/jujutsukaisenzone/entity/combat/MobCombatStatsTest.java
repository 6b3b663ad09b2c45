package com.caldanor.jujutsukaisenzone.entity.combat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.entity.Grade3CurseSpiritAEntity;
import com.caldanor.jujutsukaisenzone.event.MobPoiseEvents;

import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** The mob combat stats table the mod ships: a curse spirit's poise entry, broken by the player's hits. */
class MobCombatStatsTest {

    /** Each bare-handed hit takes 10 poise (no break potency), so the 200 of the entry go in 20 hits. */
    @Test
    void aCurseSpiritWithAPoiseEntryBreaksUnderEnoughHits() {
        TestGame.run("tp 0.5 -60 0.5", "spawn jujutsukaisenzone:grade_3_curse_spirit_a 0.5 -60 2.5", "look 0.5 -59 2.5");
        Grade3CurseSpiritAEntity spirit = (Grade3CurseSpiritAEntity) TestGame.player().m_284548_().m_8583_().stream()
                .filter(Grade3CurseSpiritAEntity.class::isInstance).findFirst().orElseThrow();
        for (int hit = 1; hit < 20; hit++) {
            TestGame.run("attack", "tick 10");
        }
        assertFalse(MobPoiseEvents.isBroken(spirit));
        TestGame.run("attack");
        assertTrue(MobPoiseEvents.isBroken(spirit));
        assertTrue(spirit.m_21023_(MobEffects.f_19613_));
    }
}
