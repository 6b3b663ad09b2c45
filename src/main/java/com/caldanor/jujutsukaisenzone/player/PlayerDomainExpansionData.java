package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 领域展开：学习状态（服务端存储 + 同步客户端）、学习书强化次数、先天领域展开会话状态
 */
public final class PlayerDomainExpansionData {

    /**
     * Client mirror of the learned flag; server players always read the storage entry.
     */
    private static final String CLIENT_TAG_LEARNED = "jujutsukaisenzone_domain_expansion_learned";

    private PlayerDomainExpansionData() {
    }

    /**
     * 检查玩家是否已学习领域展开。
     * @param player 服务端玩家
     * @return 是否已学习
     */
    public static boolean hasLearned(ServerPlayer player) {
        return getData(player).domainExpansionLearned;
    }

    /**
     * 检查玩家是否已学习领域展开，客户端通过 persistent data。
     * @param player 玩家
     * @return 是否已学习
     */
    public static boolean hasLearned(Player player) {
        // For a ServerPlayer this goes to the storage overload, so the client tag is ignored on
        // the server.
        if (player instanceof ServerPlayer serverPlayer) {
            return hasLearned(serverPlayer);
        }
        return player.getPersistentData().m_128471_(CLIENT_TAG_LEARNED);
    }

    /**
     * 设置玩家是否学习领域展开，通过网络同步到客户端。
     * @param player 服务端玩家
     * @param learned 是否学习
     */
    public static void setLearned(ServerPlayer player, boolean learned) {
        JjkzPlayerDataStorage.PlayerDataEntry data = getData(player);
        data.domainExpansionLearned = learned;
        // Persist first, then sync, so the client copy never reflects a value the server has not
        // stored.
        markDirty(player);
        ModNetwork.sendDomainExpansionLearnedSync(player, learned);
    }

    /**
     * 设置客户端领域展开学习状态，直接写入 persistent data。
     * @param player 玩家
     * @param learned 是否学习
     */
    public static void applyClientLearned(Player player, boolean learned) {
        player.getPersistentData().m_128379_(CLIENT_TAG_LEARNED, learned);
    }

    /**
     * 获取学习书强化次数。
     * @param player 服务端玩家
     * @return 强化次数
     */
    public static int getStudybookBoostUses(ServerPlayer player) {
        // A negative stored count reads as 0.
        return Math.max(0, getData(player).domainStudybookBoostUses);
    }

    /**
     * 设置学习书强化次数。
     * @param player 服务端玩家
     * @param uses 次数
     */
    public static void setStudybookBoostUses(ServerPlayer player, int uses) {
        getData(player).domainStudybookBoostUses = Math.max(0, uses);
        markDirty(player);
    }

    /** 先天领域是否处于「当前已展开」会话 */
    public static boolean isInnateDomainSessionActive(ServerPlayer player) {
        return getData(player).innateDomainSessionActive;
    }

    /**
     * 设置先天领域会话是否处于展开状态。
     * @param player 服务端玩家
     * @param active 是否展开
     */
    public static void setInnateDomainSessionActive(ServerPlayer player, boolean active) {
        getData(player).innateDomainSessionActive = active;
        markDirty(player);
    }

    /**
     * 获取玩家数据，未初始化时自动初始化。
     * @param player 服务端玩家
     * @return 玩家数据
     */
    private static JjkzPlayerDataStorage.PlayerDataEntry getData(ServerPlayer player) {
        // Every accessor goes through here, so cursed energy data is initialized before this class
        // touches the entry.
        PlayerCursedEnergyData.initializeIfAbsent(player);
        return JjkzPlayerDataStorage.get(player).getOrCreate(player);
    }

    /**
     * 标记数据脏以待保存。
     * @param player 服务端玩家
     */
    private static void markDirty(ServerPlayer player) {
        JjkzPlayerDataStorage.get(player).m_77762_();
    }
}
