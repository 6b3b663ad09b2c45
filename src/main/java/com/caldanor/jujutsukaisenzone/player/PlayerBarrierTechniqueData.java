/*
 * Reads and writes the barrier technique level and its progress fields in the server-side
 * per-player storage entry. The progress fields are the studybook read count, the pending wake
 * unlock, the clamped upgrade chance and the last processed game day. The setters change the entry
 * and then mark the storage dirty, and setLevel also pushes the learned flag and tier to the
 * client. The client side, which lacks storage, answers getLevel(Player) and hasLearned from tags
 * that applyClientLearned wrote into the player's persistent data.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 结界术掌握等级（持久化到 {@link JjkzPlayerDataStorage}）。
 * <p>影响维持耗能减免等（见 {@link BarrierTechniqueLevel}）。</p>
 * <p>仅服务端写入持久化数据；客户端镜像写入 {@code persistentData}。</p>
 */
public final class PlayerBarrierTechniqueData {

    /**
     * Both keys are written by applyClientLearned and read back only on the client branch of
     * getLevel and hasLearned.
     */
    private static final String CLIENT_TAG_LEARNED = "jujutsukaisenzone_barrier_technique_learned";
    private static final String CLIENT_TAG_TIER = "jujutsukaisenzone_barrier_technique_tier";

    private PlayerBarrierTechniqueData() {
    }

    public static BarrierTechniqueLevel getLevel(ServerPlayer player) {
        JjkzPlayerDataStorage.PlayerDataEntry data = getData(player);
        // The level is stored as the enum's name string and parsed back through fromString.
        return BarrierTechniqueLevel.fromString(data.barrierTechniqueLevel);
    }

    public static BarrierTechniqueLevel getLevel(Player player) {
        if (player instanceof ServerPlayer sp) {
            return getLevel(sp);
        }
        // A client player reads the tier number mirrored by applyClientLearned instead of the
        // server entry.
        return BarrierTechniqueLevel.fromTier(player.getPersistentData().m_128451_(CLIENT_TAG_TIER));
    }

    public static void setLevel(ServerPlayer player, BarrierTechniqueLevel level) {
        JjkzPlayerDataStorage.PlayerDataEntry data = getData(player);
        data.barrierTechniqueLevel = level.name();
        // The storage is marked dirty before syncing. The sync then reads the level back, so the
        // client receives the value just stored.
        markDirty(player);
        syncToClient(player);
    }

    public static void syncToClient(ServerPlayer player) {
        // The learned flag is derived as level != UNLEARNED, so the flag and the tier sent
        // together always agree.
        ModNetwork.sendBarrierTechniqueLearnedSync(
                player,
                hasLearned(player),
                getLevel(player).getTier()
        );
    }

    public static boolean hasLearned(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return getLevel(serverPlayer) != BarrierTechniqueLevel.UNLEARNED;
        }
        return player.getPersistentData().m_128471_(CLIENT_TAG_LEARNED);
    }

    public static void applyClientLearned(Player player, boolean learned, int tier) {
        player.getPersistentData().m_128379_(CLIENT_TAG_LEARNED, learned);
        // Negative tiers are stored as 0.
        player.getPersistentData().m_128405_(CLIENT_TAG_TIER, Math.max(0, tier));
    }

    public static int getStudybookReadCount(ServerPlayer player) {
        // Clamping on both read and write means a stored negative count is reported as 0.
        return Math.max(0, getData(player).barrierStudybookReadCount);
    }

    public static void setStudybookReadCount(ServerPlayer player, int count) {
        getData(player).barrierStudybookReadCount = Math.max(0, count);
        markDirty(player);
    }

    public static boolean isPendingWakeUnlock(ServerPlayer player) {
        return getData(player).barrierTechniquePendingWakeUnlock;
    }

    public static void setPendingWakeUnlock(ServerPlayer player, boolean pending) {
        getData(player).barrierTechniquePendingWakeUnlock = pending;
        markDirty(player);
    }

    public static double getMaintainCostReduction(ServerPlayer player) {
        return getLevel(player).getMaintainCostReduction();
    }

    /** 升级成功率（百分比，限制在 0～8）。 */
    public static int getUpgradeChancePercent(ServerPlayer player) {
        // The value is clamped on read as well as on write, so a stored 12 reads as 8 and -3 reads
        // as 0.
        return Math.max(0, Math.min(8, getData(player).barrierTechniqueUpgradeChance));
    }

    public static void setUpgradeChancePercent(ServerPlayer player, int percent) {
        getData(player).barrierTechniqueUpgradeChance = Math.max(0, Math.min(8, percent));
        markDirty(player);
    }

    /** 上次处理的游戏日。 */
    public static long getLastProcessedGameDay(ServerPlayer player) {
        return getData(player).lastProcessedGameDay;
    }

    public static void setLastProcessedGameDay(ServerPlayer player, long day) {
        // The day is stored as given, with no clamping or ordering check.
        getData(player).lastProcessedGameDay = day;
        markDirty(player);
    }

    private static JjkzPlayerDataStorage.PlayerDataEntry getData(ServerPlayer player) {
        // Each accessor runs initializeIfAbsent first, so the entry returned by getOrCreate is
        // read only after that initialization call.
        PlayerCursedEnergyData.initializeIfAbsent(player);
        return JjkzPlayerDataStorage.get(player).getOrCreate(player);
    }

    private static void markDirty(ServerPlayer player) {
        // Each setter in this class calls this after changing the entry.
        JjkzPlayerDataStorage.get(player).m_77762_();
    }
}
