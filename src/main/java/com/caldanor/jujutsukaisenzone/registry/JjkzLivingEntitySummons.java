/*
 * Looks up summon ids in a static table that keeps insertion order, and spawns the matching living
 * entity at a position and yaw in a server level. The static initializer fills the table once.
 * Callers list valid ids with ids() and pass one to spawn(). spawn() returns null for an unknown
 * id, or when the spawner itself returns null.
 */
package com.caldanor.jujutsukaisenzone.registry;

import com.caldanor.jujutsukaisenzone.entity.GojoSatoruEntity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Maps summon ids to spawners for supported living entities. */
public final class JjkzLivingEntitySummons {
    public static final String GOJOSATORU_TEACHER = "gojosatoru_teacher";

    private static final Map<String, Spawner> SPAWNERS = new LinkedHashMap<>();

    static {
        register(GOJOSATORU_TEACHER, GojoSatoruEntity::spawnAt);
    }

    private JjkzLivingEntitySummons() {
    }

    public static Set<String> ids() {
        // The view follows later changes to the map but rejects edits, so callers see the ids in
        // registration order and cannot alter the table.
        return Collections.unmodifiableSet(SPAWNERS.keySet());
    }

    @Nullable
    public static Entity spawn(String id, ServerLevel level, Vec3 pos, float yaw) {
        Spawner spawner = SPAWNERS.get(id);
        return spawner == null ? null : spawner.spawn(level, pos, yaw);
    }

    private static void register(String id, Spawner spawner) {
        SPAWNERS.put(id, spawner);
    }

    @FunctionalInterface
    public interface Spawner {
        @Nullable
        Entity spawn(ServerLevel level, Vec3 pos, float yaw);
    }
}
