/*
 * Manages the SP node shelf: offered nodes that can be bought, lit nodes already bought, and the
 * quality cap, allowance and tier that SpNodeShelfRules derives from curse-grade experience. On
 * the server, getters read the JjkzPlayerDataStorage entry or recompute from experience. On the
 * client, they read the compound that applyClientSnapshot stored under one root key. tryUnlock
 * moves a node from offers to lit after quality and SP checks, then refreshes the SP sync,
 * attribute modifiers, shelf sync and combat power. resetAll empties the lit list and removes the
 * node modifiers.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.technique.development.SpNodeInstance;
import com.caldanor.jujutsukaisenzone.technique.development.SpNodeShelfRules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class PlayerSpNodeData {

    public static final int DEFAULT_QUALITY = 6;

    private static final String CLIENT_TAG_ROOT = "jujutsukaisenzone_sp_shelf";
    private static final String CLIENT_TAG_LIT = "lit";
    private static final String CLIENT_TAG_OFFERS = "offers";
    private static final String CLIENT_TAG_QUALITY = "quality";
    private static final String CLIENT_TAG_ALLOWANCE = "allowance";
    private static final String CLIENT_TAG_TIER = "tier";
    private static final String CLIENT_TAG_XP = "xp";

    private PlayerSpNodeData() {
    }

    public static int getQuality(Player player) {
        // The server derives quality from experience on each call rather than reading the stored
        // spNodeQuality. The client floors its value at 1, so a player with no snapshot reads 1,
        // not 0.
        if (player instanceof ServerPlayer sp) {
            int xp = PlayerCursedGradeData.getExperience(sp);
            return SpNodeShelfRules.qualityCap(xp);
        }
        return Math.max(1, player.getPersistentData().m_128469_(CLIENT_TAG_ROOT).m_128451_(CLIENT_TAG_QUALITY));
    }

    public static int getAllowance(Player player) {
        if (player instanceof ServerPlayer sp) {
            return SpNodeShelfRules.allowance(PlayerCursedGradeData.getExperience(sp));
        }
        return Math.max(0, player.getPersistentData().m_128469_(CLIENT_TAG_ROOT).m_128451_(CLIENT_TAG_ALLOWANCE));
    }

    public static int getTier(Player player) {
        if (player instanceof ServerPlayer sp) {
            return SpNodeShelfRules.tier(PlayerCursedGradeData.getExperience(sp));
        }
        return Math.max(0, player.getPersistentData().m_128469_(CLIENT_TAG_ROOT).m_128451_(CLIENT_TAG_TIER));
    }

    /** 忽略 quality 参数，按诅咒等级经验重算品质上限。 */
    @Deprecated
    public static void setQuality(ServerPlayer player, int quality) {
        // The quality argument never reaches storage. The stored value is recomputed from
        // experience, then both the shelf and combat power are resynced.
        JjkzPlayerDataStorage.PlayerDataEntry data = JjkzPlayerDataStorage.get(player).getOrCreate(player);
        data.spNodeQuality = SpNodeShelfRules.qualityCap(data.curseGradeExperience);
        JjkzPlayerDataStorage.get(player).m_77762_();
        syncToClient(player);
        PlayerCombatPowerData.syncToClient(player);
    }

    public static List<SpNodeInstance> getLit(Player player) {
        if (player instanceof ServerPlayer sp) {
            // Returns a read-only copy, so callers cannot change the storage list and later
            // storage changes do not show through.
            return Collections.unmodifiableList(new ArrayList<>(JjkzPlayerDataStorage.get(sp).getOrCreate(sp).spLitNodes));
        }
        return readClientList(player, CLIENT_TAG_LIT);
    }

    public static List<SpNodeInstance> getOffers(Player player) {
        if (player instanceof ServerPlayer sp) {
            return Collections.unmodifiableList(new ArrayList<>(JjkzPlayerDataStorage.get(sp).getOrCreate(sp).spOffers));
        }
        return readClientList(player, CLIENT_TAG_OFFERS);
    }

    /**
     * A linear scan over the lit nodes. A null ID never matches, so it returns false.
     */
    public static boolean isLit(Player player, String instanceId) {
        for (SpNodeInstance node : getLit(player)) {
            if (node.instanceId().equals(instanceId)) return true;
        }
        return false;
    }

    public static int unlockedCount(Player player) {
        return getLit(player).size();
    }

    public static int sumPhysicalBonus(Player player) {
        int sum = 0;
        // Plain int sums with no clamping, so a negative bonus on a node lowers the total.
        for (SpNodeInstance node : getLit(player)) sum += node.physicalBonus();
        return sum;
    }

    public static int sumTechniqueBonus(Player player) {
        int sum = 0;
        for (SpNodeInstance node : getLit(player)) sum += node.techniqueBonus();
        return sum;
    }

    public enum SpNodeUnlockResult {
        SUCCESS,
        ALREADY_UNLOCKED,
        UNKNOWN_NODE,
        QUALITY_LIMIT,
        INSUFFICIENT_SP
    }

    /**
     * Checks run in a fixed order and return the first failure: blank ID, not on offer, already
     * lit, quality hard limit, then SP.
     */
    public static SpNodeUnlockResult tryUnlock(ServerPlayer player, String instanceId) {
        if (instanceId == null || instanceId.isBlank()) {
            return SpNodeUnlockResult.UNKNOWN_NODE;
        }
        JjkzPlayerDataStorage.PlayerDataEntry data = JjkzPlayerDataStorage.get(player).getOrCreate(player);
        SpNodeInstance offer = null;
        for (SpNodeInstance node : data.spOffers) {
            if (node.instanceId().equals(instanceId)) {
                offer = node;
                break;
            }
        }
        if (offer == null) {
            return SpNodeUnlockResult.UNKNOWN_NODE;
        }
        // Because an offer leaves spOffers when lit, this case arises only if the same ID is both
        // offered and lit.
        for (SpNodeInstance lit : data.spLitNodes) {
            if (lit.instanceId().equals(instanceId)) {
                return SpNodeUnlockResult.ALREADY_UNLOCKED;
            }
        }
        // The quality limit is tested before SP, so a player short on both gets QUALITY_LIMIT.
        if (PlayerQualityPoolData.wouldExceedHardLimit(player, offer.spCost())) {
            return SpNodeUnlockResult.QUALITY_LIMIT;
        }
        // Nothing is deducted explicitly, because moving the node into spLitNodes adds its spCost
        // to allocatedNodeCost. For example, with available 5 and cost 3, available becomes 2.
        if (PlayerSpData.computeAvailable(data) < offer.spCost()) {
            return SpNodeUnlockResult.INSUFFICIENT_SP;
        }
        data.spOffers.remove(offer);
        data.spLitNodes.add(offer);
        data.spNodeQuality = SpNodeShelfRules.qualityCap(data.curseGradeExperience);
        JjkzPlayerDataStorage.get(player).m_77762_();
        PlayerSpData.syncToClient(player);
        // Runs after the node is added, because recompute reads the lit list through getLit.
        PlayerSpNodeAttributeApplier.recompute(player);
        syncToClient(player);
        PlayerCombatPowerData.syncToClient(player);
        return SpNodeUnlockResult.SUCCESS;
    }

    public static void resetAll(ServerPlayer player) {
        JjkzPlayerDataStorage.PlayerDataEntry data = JjkzPlayerDataStorage.get(player).getOrCreate(player);
        // The copy is taken before clearing, because clearInstances needs the old nodes to find
        // their modifier UUIDs. Offers are left untouched, so nodes reset here do not return to
        // the shelf. Their cost leaves the allocated figure, which raises available SP.
        List<SpNodeInstance> previous = new ArrayList<>(data.spLitNodes);
        data.spLitNodes.clear();
        JjkzPlayerDataStorage.get(player).m_77762_();
        PlayerSpNodeAttributeApplier.clearInstances(player, previous);
        PlayerSpData.syncToClient(player);
        syncToClient(player);
        PlayerCombatPowerData.syncToClient(player);
    }

    public static void applyClientSnapshot(Player player, List<SpNodeInstance> lit, List<SpNodeInstance> offers,
                                           int quality, int allowance, int tier, int xp) {
        // Builds a fresh root each time, so every field of the previous snapshot is replaced.
        // Quality is floored at 1 and the other numbers at 0.
        CompoundTag root = new CompoundTag();
        root.m_128365_(CLIENT_TAG_LIT, writeList(lit));
        root.m_128365_(CLIENT_TAG_OFFERS, writeList(offers));
        root.m_128405_(CLIENT_TAG_QUALITY, Math.max(1, quality));
        root.m_128405_(CLIENT_TAG_ALLOWANCE, Math.max(0, allowance));
        root.m_128405_(CLIENT_TAG_TIER, Math.max(0, tier));
        root.m_128405_(CLIENT_TAG_XP, Math.max(0, xp));
        player.getPersistentData().m_128365_(CLIENT_TAG_ROOT, root);
    }

    public static void syncToClient(ServerPlayer player) {
        JjkzPlayerDataStorage.PlayerDataEntry data = JjkzPlayerDataStorage.get(player).getOrCreate(player);
        // Quality, allowance and tier are derived from the same clamped xp that is sent, which
        // keeps the client figures consistent with each other.
        int xp = Math.max(0, data.curseGradeExperience);
        ModNetwork.sendSpNodesSync(player,
                List.copyOf(data.spLitNodes),
                List.copyOf(data.spOffers),
                SpNodeShelfRules.qualityCap(xp),
                SpNodeShelfRules.allowance(xp),
                SpNodeShelfRules.tier(xp),
                xp);
    }

    private static ListTag writeList(List<SpNodeInstance> nodes) {
        ListTag list = new ListTag();
        // A null list yields an empty tag, and null entries are skipped.
        if (nodes == null) return list;
        for (SpNodeInstance node : nodes) {
            if (node != null) list.add(node.save());
        }
        return list;
    }

    private static List<SpNodeInstance> readClientList(Player player, String key) {
        CompoundTag root = player.getPersistentData().m_128469_(CLIENT_TAG_ROOT);
        ListTag list = root.m_128437_(key, 10);
        List<SpNodeInstance> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Entries for which load returns null are dropped, so a malformed entry shortens the
            // list instead of failing the read.
            SpNodeInstance node = SpNodeInstance.load(list.m_128728_(i));
            if (node != null) result.add(node);
        }
        return result;
    }
}
