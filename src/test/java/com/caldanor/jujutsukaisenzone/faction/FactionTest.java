/*
 * Spawns mod entities by command and picks each one out as the entity that was not in the level
 * before the spawn. It then checks two faction rules: a curse spirit's attempt to target another
 * curse spirit is vetoed, while targets between a curse spirit and Gojo stand. It also writes an
 * entity to NBT, builds a fresh entity of the same type on the client level and loads the tag into
 * it, so that only the saved data can restore the faction.
 */
package com.caldanor.jujutsukaisenzone.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.caldanor.jujutsukaisenzone.entity.GojoSatoruEntity;
import com.caldanor.jujutsukaisenzone.entity.Grade3CurseSpiritAEntity;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** The factions the mod's entities get, the target veto by stance, and the faction through a save. */
class FactionTest {

    @Test
    void aTargetChangeIsVetoedBetweenCurseSpiritsAndAllowedAgainstASorcerer() {
        Mob spirit = spawn(Grade3CurseSpiritAEntity.class, "jujutsukaisenzone:grade_3_curse_spirit_a", "4 -60 0");
        Mob otherSpirit = spawn(Grade3CurseSpiritAEntity.class, "jujutsukaisenzone:grade_3_curse_spirit_a", "6 -60 0");
        Mob gojo = spawn(GojoSatoruEntity.class, "jujutsukaisenzone:gojo_satoru", "-4 -60 0");

        // Targeting a fellow curse spirit leaves no target at all, while the sorcerer Gojo is
        // accepted in both directions.
        spirit.m_6710_(otherSpirit);
        assertNull(spirit.m_5448_());
        spirit.m_6710_(gojo);
        assertSame(gojo, spirit.m_5448_());
        gojo.m_6710_(spirit);
        assertSame(spirit, gojo.m_5448_());
    }

    @Test
    void spawnedEntitiesKeepTheirFactionThroughSaveAndLoad() {
        checkSavedFaction(spawn(Grade3CurseSpiritAEntity.class, "jujutsukaisenzone:grade_3_curse_spirit_a", "0 -60 8"),
                "curse_spirit");
        checkSavedFaction(spawn(GojoSatoruEntity.class, "jujutsukaisenzone:gojo_satoru", "0 -60 -8"), "sorcerer");
    }

    private static void checkSavedFaction(Mob entity, String faction) {
        // resolve gives the faction in force, which must already match before anything is saved.
        assertEquals(faction, JjkzFactions.resolve(entity));
        CompoundTag saved = entity.m_20240_(new CompoundTag());
        // Made on the client level, whose constructor assigns no faction: only the load can give one.
        Entity loaded = entity.m_6095_().m_20615_(TestGame.localPlayer().m_9236_());
        // assigned reads only the stored faction, empty on the fresh entity; resolve is checked
        // again after the load.
        assertEquals("", JjkzFactions.assigned((LivingEntity) loaded));
        loaded.m_20258_(saved);
        assertEquals(faction, JjkzFactions.resolve((LivingEntity) loaded));
    }

    private static <T extends Mob> T spawn(Class<T> type, String id, String at) {
        // The entity list is copied before the spawn, so the new entity is the one missing from
        // the copy; the cast throws if it has another type, and orElseThrow throws if nothing new
        // appeared.
        List<Entity> before = List.copyOf(TestGame.player().m_284548_().m_8583_());
        TestGame.run("spawn " + id + " " + at);
        return TestGame.player().m_284548_().m_8583_().stream()
                .filter(e -> !before.contains(e)).map(type::cast).findFirst().orElseThrow();
    }
}
