/*
 * Tracks whether a player has learned meltdown repair. The server keeps the flag in per-player
 * storage and sends each change to the client. The client copies it into the player's persistent
 * data tag, and hasLearned reads it from there.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 修复术式熔断的习得标记。服务端以玩家数据存储为准，客户端读同步来的持久数据镜像。
 */
public final class PlayerMeltdownRepairData {
    private static final String TAG = "jujutsukaisenzone_meltdown_repair_learned";

    private PlayerMeltdownRepairData() {}

    public static boolean hasLearned(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return JjkzPlayerDataStorage.get(serverPlayer).getOrCreate(serverPlayer).meltdownRepairLearned;
        }
        // On the client, this reads the copy that applyClientLearned writes from the sync.
        return player.getPersistentData().m_128471_(TAG);
    }

    public static void setLearned(ServerPlayer player, boolean learned) {
        JjkzPlayerDataStorage.get(player).getOrCreate(player).meltdownRepairLearned = learned;
        JjkzPlayerDataStorage.get(player).m_77762_();
        // Syncing after the store keeps the client-side copy read by hasLearned in step with the
        // server value.
        ModNetwork.sendMeltdownRepairLearnedSync(player, learned);
    }

    public static void applyClientLearned(Player player, boolean learned) {
        player.getPersistentData().m_128379_(TAG, learned);
    }
}
