/*
 * Serves the player's SP figures on both sides. On the server it reads the JjkzPlayerDataStorage
 * entry and derives available SP from points minus liberation spend, refresh spend and the cost of
 * lit nodes. On the client it reads four integers that applyClientSnapshot wrote into persistent
 * data. The server-side mutators add and tryConsumeLiberation change the entry, flag the storage,
 * then call syncToClient, which sends current figures through ModNetwork so the client copy
 * follows. Refresh spend is subtracted but never sent as its own figure.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.technique.development.SpNodeInstance;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 玩家 SP（技艺点数）数据。
 *
 * <p>SP 由四个维度组成：
 * <ul>
 *   <li>{@code spPoints} —— 累计 SP</li>
 *   <li>{@code spSpentLiberation} —— 累计 <strong>解放消耗</strong></li>
 *   <li>{@code spSpentRefresh} —— 累计 <strong>刷新消耗</strong></li>
 *   <li>{@code spLitNodes} 的 spCost 之和 —— <strong>已激活节点分配</strong></li>
 * </ul>
 *
 * <p>可用 SP = {@code max(0, spPoints - 解放 - 刷新 - 已分配节点)}。
 * 实时可用 SP 由服务端通过 {@link ModNetwork#sendSpSync} 同步给客户端。
 */
public final class PlayerSpData {

    /**
     * Client-side mirror keys. Server paths never read them and recompute from storage instead.
     */
    private static final String CLIENT_TAG_AVAILABLE = "jujutsukaisenzone_sp_available";
    private static final String CLIENT_TAG_TOTAL = "jujutsukaisenzone_sp_total";
    private static final String CLIENT_TAG_LIBERATION = "jujutsukaisenzone_sp_liberation";
    private static final String CLIENT_TAG_ALLOCATED = "jujutsukaisenzone_sp_allocated";

    private PlayerSpData() {}

    public static int getAvailable(Player player) {
        // The instanceof check picks the source: a ServerPlayer reads storage, while any other
        // player reads the last synced snapshot, which reads 0 if none has arrived.
        if (player instanceof ServerPlayer sp) {
            JjkzPlayerDataStorage.PlayerDataEntry data = JjkzPlayerDataStorage.get(sp).getOrCreate(sp);
            return computeAvailable(data);
        }
        return Math.max(0, player.getPersistentData().m_128451_(CLIENT_TAG_AVAILABLE));
    }

    /** @deprecated 请使用 {@link #getAvailable(Player)} */
    @Deprecated
    public static int get(Player player) {
        return getAvailable(player);
    }

    /** 累计 SP。 */
    public static int getTotal(Player player) {
        if (player instanceof ServerPlayer sp) {
            return Math.max(0, JjkzPlayerDataStorage.get(sp).getOrCreate(sp).spPoints);
        }
        return Math.max(0, player.getPersistentData().m_128451_(CLIENT_TAG_TOTAL));
    }

    public static int getSpentLiberation(Player player) {
        if (player instanceof ServerPlayer sp) {
            return Math.max(0, JjkzPlayerDataStorage.get(sp).getOrCreate(sp).spSpentLiberation);
        }
        return Math.max(0, player.getPersistentData().m_128451_(CLIENT_TAG_LIBERATION));
    }

    public static int getAllocatedToNodes(Player player) {
        if (player instanceof ServerPlayer sp) {
            return allocatedNodeCost(JjkzPlayerDataStorage.get(sp).getOrCreate(sp));
        }
        return Math.max(0, player.getPersistentData().m_128451_(CLIENT_TAG_ALLOCATED));
    }

    /** 累加 {@code spPoints} 并同步给客户端。 */
    public static void add(ServerPlayer player, int amount) {
        // Non-positive amounts are ignored, so add can only raise the total. The max keeps
        // spPoints at zero or above even if the stored value was negative.
        if (amount <= 0) return;
        JjkzPlayerDataStorage.PlayerDataEntry data = JjkzPlayerDataStorage.get(player).getOrCreate(player);
        data.spPoints = Math.max(0, data.spPoints + amount);
        JjkzPlayerDataStorage.get(player).m_77762_();
        syncToClient(player);
    }

    public static boolean tryConsumeLiberation(ServerPlayer player, int amount) {
        // A non-positive amount counts as success without charging anything. Otherwise the full
        // available figure is checked: with 10 points, 2 liberation, 1 refresh and nodes costing
        // 4, available is 3, so a request of 4 fails and leaves the data unchanged.
        if (amount <= 0) return true;
        JjkzPlayerDataStorage.PlayerDataEntry data = JjkzPlayerDataStorage.get(player).getOrCreate(player);
        if (computeAvailable(data) < amount) return false;
        data.spSpentLiberation = Math.max(0, data.spSpentLiberation + amount);
        JjkzPlayerDataStorage.get(player).m_77762_();
        syncToClient(player);
        return true;
    }

    /** @deprecated 请用 {@link #tryConsumeLiberation}。 */
    @Deprecated
    public static boolean tryConsume(ServerPlayer player, int amount) {
        return tryConsumeLiberation(player, amount);
    }

    /**
     * Each term is clamped to zero before the subtraction, and so is the result. For example, 5
     * points with 8 allocated gives 0 rather than -3.
     */
    static int computeAvailable(JjkzPlayerDataStorage.PlayerDataEntry data) {
        return Math.max(0,
                Math.max(0, data.spPoints)
                        - Math.max(0, data.spSpentLiberation)
                        - Math.max(0, data.spSpentRefresh)
                        - allocatedNodeCost(data));
    }

    /**
     * Sums spCost over lit nodes. A negative cost lowers the sum, but the total never goes below
     * zero.
     */
    static int allocatedNodeCost(JjkzPlayerDataStorage.PlayerDataEntry data) {
        int sum = 0;
        for (SpNodeInstance node : data.spLitNodes) {
            sum += node.spCost();
        }
        return Math.max(0, sum);
    }

    public static void applyClientSnapshot(Player player, int available, int total, int liberation, int allocated) {
        // The client clamps again before storing, so negative values arriving in a packet read as
        // zero.
        player.getPersistentData().m_128405_(CLIENT_TAG_AVAILABLE, Math.max(0, available));
        player.getPersistentData().m_128405_(CLIENT_TAG_TOTAL, Math.max(0, total));
        player.getPersistentData().m_128405_(CLIENT_TAG_LIBERATION, Math.max(0, liberation));
        player.getPersistentData().m_128405_(CLIENT_TAG_ALLOCATED, Math.max(0, allocated));
    }

    /** 仅以可用 SP 构造快照（累计 SP 取同值，其余为 0）。 */
    public static void applyClientSnapshot(Player player, int available) {
        // Total mirrors available, while liberation and allocated read zero until a full snapshot
        // replaces them.
        applyClientSnapshot(player, available, available, 0, 0);
    }

    public static void syncToClient(ServerPlayer player) {
        // getOrCreate means syncing a player that has no entry creates one first. Refresh spend
        // reaches the client only through the available figure.
        JjkzPlayerDataStorage.PlayerDataEntry data = JjkzPlayerDataStorage.get(player).getOrCreate(player);
        int available = computeAvailable(data);
        ModNetwork.sendSpSync(player,
                available,
                Math.max(0, data.spPoints),
                Math.max(0, data.spSpentLiberation),
                allocatedNodeCost(data));
    }
}
