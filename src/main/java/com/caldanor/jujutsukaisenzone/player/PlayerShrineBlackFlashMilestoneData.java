/*
 * Keeps a per-player black flash milestone counter in persistent data. On the server, increment
 * stores the new count and sends it to the client, where applyClientCount writes it into the same
 * key. Reads and client writes clamp negatives to 0.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 宿傩「黑闪里程碑」累计次数，存于玩家持久数据并同步到客户端。
 */
public final class PlayerShrineBlackFlashMilestoneData {
    private static final String TAG = "jujutsukaisenzone_shrine_bf_milestone_count";

    private PlayerShrineBlackFlashMilestoneData() {
    }

    public static int getCount(Player player) {
        return Math.max(0, player.getPersistentData().m_128451_(TAG));
    }

    /** required<=0 视为不设门槛，直接返回 true。 */
    public static boolean isMilestoneMet(Player player, int required) {
        return required <= 0 || getCount(player) >= required;
    }

    public static void increment(ServerPlayer player) {
        // Builds on the clamped count, so a negative stored value becomes 1.
        int next = getCount(player) + 1;
        player.getPersistentData().m_128405_(TAG, next);
        // The sent value is the one just stored, so both sides match.
        ModNetwork.sendShrineBlackFlashMilestoneSync(player, next);
    }

    public static void applyClientCount(Player player, int count) {
        player.getPersistentData().m_128405_(TAG, Math.max(0, count));
    }
}
