/*
 * Keeps, in memory only, a map from each player UUID to a map from shikigami slot index to the
 * UUIDs of that slot's current entities. Callers record a slot with put, read it with get,
 * hasAliveEntry or snapshot, and drop it with clearSlot or clearAll.
 */
package com.caldanor.jujutsukaisenzone.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * 十影活跃召唤名册——<b>服务端内存态</b>，仅追踪每个槽位当前实体的 UUID。
 */
public final class PlayerTenShadowsRosterData {

    private static final Map<UUID, Map<Integer, List<UUID>>> ROSTER = new ConcurrentHashMap<>();

    private PlayerTenShadowsRosterData() {}

    public static List<UUID> get(ServerPlayer player, int shikigamiIndex) {
        Map<Integer, List<UUID>> byIndex = ROSTER.get(player.m_20148_());
        if (byIndex == null) {
            return List.of();
        }
        List<UUID> list = byIndex.get(shikigamiIndex);
        // Returns an immutable copy, so callers cannot change the stored list; a missing player or
        // slot gives an empty list.
        return list == null ? List.of() : List.copyOf(list);
    }

    public static boolean hasAliveEntry(ServerPlayer player, int shikigamiIndex) {
        // A slot that was put with an empty list reports false here, the same as a slot that was
        // never set.
        return !get(player, shikigamiIndex).isEmpty();
    }

    public static void put(ServerPlayer player, int shikigamiIndex, List<UUID> entityIds) {
        ROSTER.computeIfAbsent(player.m_20148_(), id -> new ConcurrentHashMap<>())
                .put(shikigamiIndex, new ArrayList<>(entityIds));
    }

    public static void clearSlot(ServerPlayer player, int shikigamiIndex) {
        Map<Integer, List<UUID>> byIndex = ROSTER.get(player.m_20148_());
        if (byIndex != null) {
            byIndex.remove(shikigamiIndex);
            // Dropping the inner map once it is empty keeps ROSTER free of empty entries for the
            // player.
            if (byIndex.isEmpty()) {
                ROSTER.remove(player.m_20148_());
            }
        }
    }

    /** 当前名册的只读快照。 */
    public static Map<Integer, List<UUID>> snapshot(ServerPlayer player) {
        Map<Integer, List<UUID>> byIndex = ROSTER.get(player.m_20148_());
        if (byIndex == null || byIndex.isEmpty()) {
            return Map.of();
        }
        Map<Integer, List<UUID>> copy = new ConcurrentHashMap<>();
        byIndex.forEach((k, v) -> copy.put(k, List.copyOf(v)));
        return Collections.unmodifiableMap(copy);
    }

    public static void clearAll(ServerPlayer player) {
        ROSTER.remove(player.m_20148_());
    }
}
