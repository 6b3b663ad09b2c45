/*
 * Stores the seance technique level. On the server the level name lives in the player data entry,
 * and "learned" means anything but UNLEARNED. The client keeps a learned flag and a tier in
 * persistent data, set by applyClientLearned from sync packets. setLevel stores the level, marks
 * the data dirty, disables mimicry when the level is UNLEARNED, then syncs. Studybook read count
 * and upgrade chance are clamped on both read and write.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 降灵术阶（{@link SeanceTechniqueLevel}）进度。
 *
 * 客户端在持久数据中保存已学习标记与术阶，服务端以玩家数据存储为准。
 */
public final class PlayerSeanceTechniqueData {
    /**
     * Client-only keys. The server never reads them and uses the data storage instead.
     */
    private static final String CLIENT_TAG_LEARNED = "jujutsukaisenzone_seance_technique_learned";
    private static final String CLIENT_TAG_TIER = "jujutsukaisenzone_seance_technique_tier";

    private PlayerSeanceTechniqueData() {
    }

    public static SeanceTechniqueLevel getLevel(ServerPlayer player) {
        JjkzPlayerDataStorage.PlayerDataEntry data = getData(player);
        // The stored string goes through SeanceTechniqueLevel.fromString, so any mapping of
        // unknown names is decided there.
        return SeanceTechniqueLevel.fromString(data.seanceTechniqueLevel);
    }

    public static SeanceTechniqueLevel getLevel(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return getLevel(serverPlayer);
        }
        // The client has only a tier number, so the level is rebuilt from it with fromTier.
        return SeanceTechniqueLevel.fromTier(player.getPersistentData().m_128451_(CLIENT_TAG_TIER));
    }

    public static void setLevel(ServerPlayer player, SeanceTechniqueLevel level) {
        JjkzPlayerDataStorage.PlayerDataEntry data = getData(player);
        data.seanceTechniqueLevel = level.name();
        markDirty(player);
        if (level == SeanceTechniqueLevel.UNLEARNED) {
            PlayerMimicryData.forceDisable(player);
        }
        // Sync happens after storing and reads the level back through getLevel, so the client
        // receives exactly what was saved.
        ModNetwork.sendSeanceTechniqueLearnedSync(player, hasLearned(player), getLevel(player).getTier());
    }

    public static boolean hasLearned(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return getLevel(serverPlayer) != SeanceTechniqueLevel.UNLEARNED;
        }
        // The client answers from the flag, not the tier; applyClientLearned writes both together.
        return player.getPersistentData().m_128471_(CLIENT_TAG_LEARNED);
    }

    public static void applyClientLearned(Player player, boolean learned, int tier) {
        player.getPersistentData().m_128379_(CLIENT_TAG_LEARNED, learned);
        // Negative tiers are stored as 0.
        player.getPersistentData().m_128405_(CLIENT_TAG_TIER, Math.max(0, tier));
    }

    public static double getMaintainCostReduction(ServerPlayer player) {
        return getLevel(player).getMaintainCostReduction();
    }

    public static int getStudybookReadCount(ServerPlayer player) {
        // Negative stored counts read as 0.
        return Math.max(0, getData(player).soulStudybookReadCount);
    }

    public static void setStudybookReadCount(ServerPlayer player, int count) {
        getData(player).soulStudybookReadCount = Math.max(0, count);
        markDirty(player);
    }

    public static int getUpgradeChancePercent(ServerPlayer player) {
        // Clamped to 0..8 on read and write. For example, a stored 12 reads as 8, and setting -3
        // stores 0.
        return Math.max(0, Math.min(8, getData(player).seanceTechniqueUpgradeChance));
    }

    public static void setUpgradeChancePercent(ServerPlayer player, int percent) {
        getData(player).seanceTechniqueUpgradeChance = Math.max(0, Math.min(8, percent));
        markDirty(player);
    }

    private static JjkzPlayerDataStorage.PlayerDataEntry getData(ServerPlayer player) {
        // Cursed-energy initialization runs before every read or write here, so the entry is
        // created through that path first.
        PlayerCursedEnergyData.initializeIfAbsent(player);
        return JjkzPlayerDataStorage.get(player).getOrCreate(player);
    }

    private static void markDirty(ServerPlayer player) {
        JjkzPlayerDataStorage.get(player).m_77762_();
    }
}
