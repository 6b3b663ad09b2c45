/*
 * Averages the current max health of online, non-spectator players; it returns 0 when the server
 * is null or no player counts.
 */
package com.caldanor.jujutsukaisenzone.heaven.scale;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * 周天「强度缩放」探测：遍历在线玩家当前最大生命。
 * 离线玩家不参与平均。
 */
public final class OnlinePowerProbe {
    private OnlinePowerProbe() {
    }

    /**
     * @return 所有在线非旁观模式玩家的平均最大生命；无人则 0
     */
    public static double averageMaxHealth(MinecraftServer server) {
        if (server == null) {
            return 0.0D;
        }
        double sum = 0.0D;
        int count = 0;
        // Null players, spectators and players with a max health of 0 or below are skipped and add
        // nothing to the count.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player == null || player.m_5833_()) {
                continue;
            }
            float max = player.m_21233_();
            if (max <= 0.0F) {
                continue;
            }
            sum += max;
            count++;
        }
        if (count <= 0) {
            return 0.0D;
        }
        return sum / count;
    }
}
