/*
 * Gives a sorcerer Limitless and full cursed energy, then sets the technique target white list
 * twice. The first selector names an unknown type and is rejected. The second names the grade 3
 * curse spirit type, giving a list of one. Skill 1 is fired at the spirit, which stands beside a
 * rabbit. Only the spirit's m_21223_ may drop below its m_21233_. After the list is cleared, a
 * second cast must reach the rabbit too.
 */
package com.caldanor.jujutsukaisenzone.technique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.registry.ModEntities;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** The technique target white list, named by entity type in a selector, limits what Blue hurts. */
class TechniqueAtkObjShackleTest {

    @Test
    void aWhiteListByTypeSparesTheOtherKindsUntilCleared() {
        String printed = TestGame.run("/jjkz faction sorcerer", "/jjkz cursedEnergy set 10000", "/jjkz cursedEnergy fill",
                "give jujutsukaisenzone:innate_technique_limitless", "use", "battle on",
                "/jjkz shackle technique_atk_obj wl @e[type=nosuch:thing]",
                "spawn minecraft:rabbit 1.5 -60 4.5", "spawn jujutsukaisenzone:grade_3_curse_spirit_a 0.5 -60 4.5",
                "/jjkz shackle technique_atk_obj wl @e[type=jujutsukaisenzone:grade_3_curse_spirit_a]",
                "look 0.5 -59 4.5", "key 1", "tick 10");
        assertTrue(printed.contains("[cmd-fail] Invalid or unknown entity type 'nosuch:thing'"), printed);
        assertTrue(printed.contains("术式伤害对象已设为白名单（1）"), printed);
        LivingEntity rabbit = only(EntityType.f_20517_);
        LivingEntity spirit = only(ModEntities.GRADE_3_CURSE_SPIRIT_A.get());
        assertTrue(spirit.m_21223_() < spirit.m_21233_());
        assertEquals(rabbit.m_21233_(), rabbit.m_21223_());

        // The 200 ticks let skill 1's cooldown pass before the second key press.
        TestGame.run("/jjkz shackle technique_atk_obj clear", "tick 200", "key 1", "tick 10");
        assertTrue(rabbit.m_21223_() < rabbit.m_21233_());
    }

    /**
     * Scans every entity in the player's level and returns the first with the given type, cast to
     * LivingEntity. If none matches, it fails the test and names the type.
     */
    private static LivingEntity only(EntityType<?> type) {
        for (Entity entity : TestGame.player().m_284548_().m_8583_()) {
            if (entity.m_6095_() == type) {
                return (LivingEntity) entity;
            }
        }
        throw new AssertionError("no " + type.m_20675_());
    }
}
