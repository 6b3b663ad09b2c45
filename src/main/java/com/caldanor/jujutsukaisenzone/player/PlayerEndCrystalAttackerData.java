/*
 * Keeps a map from an end crystal's UUID to the UUID of the player marked as its attacker.
 * takeAttacker removes that entry and, when the crystal's level allows it, looks the player up
 * through the m_7654_().m_6846_().m_11259_ chain.
 */
package com.caldanor.jujutsukaisenzone.player;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;

/**
 * 按末影水晶 UUID 记录攻击它的玩家，取出时同时移除记录。
 */
public final class PlayerEndCrystalAttackerData {

    /**
     * ConcurrentHashMap lets marking and taking happen on different threads. A later mark for the
     * same crystal overwrites the earlier attacker, and each entry stays until it is taken.
     */
    private static final Map<UUID, UUID> attackerByCrystal = new ConcurrentHashMap<>();

    private PlayerEndCrystalAttackerData() {
    }

    public static void markAttacker(EndCrystal crystal, ServerPlayer player) {
        attackerByCrystal.put(crystal.m_20148_(), player.m_20148_());
    }

    public static ServerPlayer takeAttacker(EndCrystal crystal) {
        // The entry is removed before the checks below, so it is used up even when they return
        // null, and a second call for the same crystal finds nothing.
        UUID attackerUuid = attackerByCrystal.remove(crystal.m_20148_());
        if (attackerUuid == null) {
            return null;
        }
        if (crystal.m_9236_().m_5776_()) {
            return null;
        }
        if (crystal.m_9236_().m_7654_() == null) {
            return null;
        }
        return crystal.m_9236_().m_7654_().m_6846_().m_11259_(attackerUuid);
    }
}
