package com.caldanor.jujutsukaisenzone.entity.combat;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

/**
 * Thread-safe in-memory table of {@link MobCombatStats} keyed by entity type id.
 */
public final class MobCombatStatsRegistry {

    /**
     * Volatile so a table swapped by replaceAll is seen whole by other threads.
     */
    private static volatile Map<ResourceLocation, MobCombatStats> TABLE = Map.of();

    private MobCombatStatsRegistry() {}

    /** Replace the table atomically. Empty map resets the registry. */
    public static void replaceAll(Map<ResourceLocation, MobCombatStats> next) {
        // Copies the caller's map, so later changes to it do not leak in. The ConcurrentHashMap
        // copy throws on null keys or values, leaving the old table in place.
        TABLE = Collections.unmodifiableMap(new ConcurrentHashMap<>(next));
    }

    /** Snapshot of the current table. */
    public static Map<ResourceLocation, MobCombatStats> snapshot() {
        // Unmodifiable and fixed at call time; a later replaceAll does not change a held snapshot.
        return TABLE;
    }

    /** Lookup by entity type id. Returns {@code null} if the mob has no entry. */
    @Nullable
    public static MobCombatStats get(ResourceLocation entityTypeId) {
        return TABLE.get(entityTypeId);
    }

    /** Lookup by EntityType. Convenience overload. */
    @Nullable
    public static MobCombatStats get(EntityType<?> type) {
        ResourceLocation id = EntityType.m_20613_(type);
        // An unregistered type with no id yields null rather than a lookup.
        return id == null ? null : TABLE.get(id);
    }

    public static int size() {
        return TABLE.size();
    }
}
