/*
 * Tracks a whole-number intel count for each technique id. The server keeps the counts in a map on
 * the JjkzPlayerDataStorage entry. Each successful change marks the storage dirty, sends the full
 * map to the client and triggers a combat power sync. The client holds that map as a compound tag
 * of id to count under one persistent-data key, which applyClientSnapshot replaces as a whole.
 * Reads on both sides report negative counts as zero.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 术式情报值数据入口，负责服务端数值修改和客户端只读同步。
 */
public final class PlayerTechniqueIntelData {
    private static final String CLIENT_TAG_ROOT = "jujutsukaisenzone_technique_intel";

    private PlayerTechniqueIntelData() {
    }

    /**
     * 读取某个术式当前拥有的情报值。
     *
     * <p>服务端读取权威存档，客户端读取本地同步快照。</p>
     */
    public static int getIntel(Player player, String techniqueId) {
        // A null or blank id always reads as 0 on both server and client.
        if (techniqueId == null || techniqueId.isBlank()) {
            return 0;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            return Math.max(0, JjkzPlayerDataStorage.get(serverPlayer)
                .getOrCreate(serverPlayer)
                .techniqueIntel.getOrDefault(techniqueId, 0));
        }
        CompoundTag root = player.getPersistentData().m_128469_(CLIENT_TAG_ROOT);
        // An id missing from the client snapshot reads as 0.
        return root.m_128441_(techniqueId) ? Math.max(0, root.m_128451_(techniqueId)) : 0;
    }

    /** 服务端给玩家某个术式增加情报值。 */
    public static void addIntel(ServerPlayer player, String techniqueId, int amount) {
        // Zero or negative amounts are ignored, so this method can only increase a count.
        if (techniqueId == null || techniqueId.isBlank() || amount <= 0) {
            return;
        }

        JjkzPlayerDataStorage.PlayerDataEntry data = JjkzPlayerDataStorage.get(player)
            .getOrCreate(player);
        // The clamp is applied after adding, so a stored -5 plus 3 is saved as 0, not -2.
        int next = Math.max(0, data.techniqueIntel.getOrDefault(techniqueId, 0) + amount);
        data.techniqueIntel.put(techniqueId, next);
        JjkzPlayerDataStorage.get(player).m_77762_();
        syncToClient(player);
        PlayerCombatPowerData.syncToClient(player);
    }

    /** 尝试消耗情报值；不足时不修改数据并返回 false。 */
    public static boolean tryConsume(ServerPlayer player, String techniqueId, int amount) {
        // A blank id or a non-positive amount counts as a free, successful consumption and leaves
        // the data untouched.
        if (techniqueId == null || techniqueId.isBlank() || amount <= 0) {
            return true;
        }

        JjkzPlayerDataStorage.PlayerDataEntry data = JjkzPlayerDataStorage.get(player)
            .getOrCreate(player);
        int current = Math.max(0, data.techniqueIntel.getOrDefault(techniqueId, 0));
        // When the count is too low nothing is written or synced.
        if (current < amount) {
            return false;
        }

        // The current value was clamped first, so holding 5 and consuming 3 saves 2.
        data.techniqueIntel.put(techniqueId, current - amount);
        JjkzPlayerDataStorage.get(player).m_77762_();
        syncToClient(player);
        PlayerCombatPowerData.syncToClient(player);
        return true;
    }

    public static Map<String, Integer> snapshot(ServerPlayer player) {
        JjkzPlayerDataStorage.PlayerDataEntry data = JjkzPlayerDataStorage.get(player)
            .getOrCreate(player);
        // The returned view is a copy of the map, so later changes on the server do not show
        // through it. It iterates in the source map's order.
        return Collections.unmodifiableMap(new LinkedHashMap<>(data.techniqueIntel));
    }

    public static void applyClientSnapshot(Player player, Map<String, Integer> values) {
        // A fresh tag is built, so ids absent from the new snapshot are dropped instead of
        // lingering from the previous one.
        CompoundTag root = new CompoundTag();
        for (Map.Entry<String, Integer> entry : values.entrySet()) {
            if (entry.getKey() == null || entry.getKey().isBlank()) {
                continue;
            }
            root.m_128405_(entry.getKey(), Math.max(0, entry.getValue()));
        }
        player.getPersistentData().m_128365_(CLIENT_TAG_ROOT, root);
    }

    public static void syncToClient(ServerPlayer player) {
        // The whole map is sent on every change, not just the entry that changed.
        ModNetwork.sendTechniqueIntelSync(player, snapshot(player));
    }
}
