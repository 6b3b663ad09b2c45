package com.caldanor.jujutsukaisenzone.player;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Player-side soft table for Simple Domain barrier rules.
 * "Block Mob Spawn" and "Auto Repair" switch.
 */
public final class BarrierRulesData {

    /**
     * Keyed by player UUID and held only in memory, so rules reset on restart; the concurrent map
     * lets several threads read and toggle without external locking.
     */
    private static final ConcurrentHashMap<UUID, BarrierRules> PLAYER_RULES = new ConcurrentHashMap<>();

    private BarrierRulesData() {}

    public static BarrierRules getRules(UUID playerId) {
        // Lazily creates default rules (both false) on first access, so getters never return null
        // and every lookup of a new UUID adds an entry.
        return PLAYER_RULES.computeIfAbsent(playerId, k -> new BarrierRules());
    }

    public static void setBlockMobSpawn(UUID playerId, boolean blockMobSpawn) {
        getRules(playerId).blockMobSpawn = blockMobSpawn;
    }

    public static boolean isBlockMobSpawn(UUID playerId) {
        return getRules(playerId).blockMobSpawn;
    }

    public static void setAutoRepairBarrier(UUID playerId, boolean autoRepairBarrier) {
        getRules(playerId).autoRepairBarrier = autoRepairBarrier;
    }

    public static boolean isAutoRepairBarrier(UUID playerId) {
        return getRules(playerId).autoRepairBarrier;
    }

    public static class BarrierRules {
        /** When true, block mob spawns inside this barrier. */
        public boolean blockMobSpawn = false;
        /** Auto repair toggle for this barrier. */
        public boolean autoRepairBarrier = false;
    }
}
