/*
 * Carries skill point, SP node, SE loadout, skill level, unlock and skill-bar data between client
 * and server as one packet per call, passing every argument unchanged into the packet constructor.
 * Requests go out through NetworkSenders.toServer, and replies and state snapshots go to a single
 * player through NetworkSenders.toPlayer. Requests and their S2C counterparts share identifiers:
 * the upgrade and unlock requests and results both carry techniqueId, and the skill bar request
 * and sync carry the same techniqueId and binding array.
 */
package com.caldanor.jujutsukaisenzone.network.api;

import com.caldanor.jujutsukaisenzone.network.NetworkSenders;
import com.caldanor.jujutsukaisenzone.network.packet.EquipSeC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.RefreshSpOffersC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.ResetSpNodesC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncSeLoadoutS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncSkillBarConfigC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncSkillBarConfigS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncSkillLevelsS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncSkillUnlocksS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncSpNodesS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncSpS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.TechniqueSkillUseC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.UnequipSeC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.UnlockSkillC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.UnlockSkillS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.UnlockSpNodeC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.UpgradeSkillC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.UpgradeSkillS2CPacket;
import com.caldanor.jujutsukaisenzone.player.SeEquippedEntry;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockResult;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeResult;
import com.caldanor.jujutsukaisenzone.technique.development.SpNodeInstance;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

public final class SkillNetwork {
    private SkillNetwork() {}

    /**
     * The four SP counters go out together in this order, so the client receives them as one
     * snapshot rather than as separate updates.
     */
    public static void sendSpSync(
            ServerPlayer player,
            int totalSpAcquired,
            int totalSpAwarded,
            int spFromBattleLiberation,
            int totalSpAllocated) {
        NetworkSenders.toPlayer(player, new SyncSpS2CPacket(
                totalSpAcquired, totalSpAwarded, spFromBattleLiberation, totalSpAllocated));
    }

    /**
     * Both node lists travel in one packet with the four ints, so the client receives lit nodes,
     * offered nodes, maxActiveNodes and the bonus values as one set.
     */
    public static void sendSpNodesSync(
            ServerPlayer player,
            List<SpNodeInstance> litNodes,
            List<SpNodeInstance> offeredNodes,
            int nodeQualityBoost,
            int maxActiveNodes,
            int bonusPoolTier,
            int bonusPoolLiberation) {
        NetworkSenders.toPlayer(player, new SyncSpNodesS2CPacket(
                litNodes, offeredNodes, nodeQualityBoost, maxActiveNodes, bonusPoolTier, bonusPoolLiberation));
    }

    /**
     * The whole equipped map is sent in each call, not just the entries that changed.
     */
    public static void sendSeLoadoutSync(ServerPlayer player, Map<String, SeEquippedEntry> equipped) {
        NetworkSenders.toPlayer(player, new SyncSeLoadoutS2CPacket(equipped));
    }

    /**
     * Sends the complete map of levels by key.
     */
    public static void sendSkillLevelsSync(ServerPlayer player, Map<String, Integer> levelsByKey) {
        NetworkSenders.toPlayer(player, new SyncSkillLevelsS2CPacket(levelsByKey));
    }

    public static void sendUpgradeSkillRequest(String techniqueId, String skillId) {
        NetworkSenders.toServer(new UpgradeSkillC2SPacket(techniqueId, skillId));
    }

    /**
     * Alongside the result, levelKey and newLevel name one entry of the kind sent in full by
     * sendSkillLevelsSync, together with the technique and skill ids of the request.
     */
    public static void sendUpgradeSkillResult(
            ServerPlayer player,
            SkillUpgradeResult result,
            String techniqueId,
            String skillId,
            String levelKey,
            int newLevel) {
        NetworkSenders.toPlayer(player, new UpgradeSkillS2CPacket(
                result, techniqueId, skillId, levelKey, newLevel));
    }

    public static void sendSkillUnlocksSync(ServerPlayer player, Map<String, Boolean> unlocksByKey) {
        NetworkSenders.toPlayer(player, new SyncSkillUnlocksS2CPacket(unlocksByKey));
    }

    public static void sendUnlockSkillRequest(String techniqueId, String skillId) {
        NetworkSenders.toServer(new UnlockSkillC2SPacket(techniqueId, skillId));
    }

    public static void sendUnlockSpNodeRequest(String nodeId) {
        NetworkSenders.toServer(new UnlockSpNodeC2SPacket(nodeId));
    }

    public static void sendResetSpNodesRequest() {
        NetworkSenders.toServer(new ResetSpNodesC2SPacket());
    }

    public static void sendRefreshSpOffersRequest() {
        NetworkSenders.toServer(new RefreshSpOffersC2SPacket());
    }

    public static void sendEquipSeRequest(String seId) {
        // Passes slot -1 to the overload below, which forwards whatever slot it is given; -1 is
        // the value this class sends when the caller names no slot.
        sendEquipSeRequest(seId, -1);
    }

    public static void sendEquipSeRequest(String seId, int slot) {
        // seId and slot go into one packet unchanged.
        NetworkSenders.toServer(new EquipSeC2SPacket(seId, slot));
    }

    public static void sendUnequipSeRequest(String seId) {
        NetworkSenders.toServer(new UnequipSeC2SPacket(seId));
    }

    public static void sendUnlockSkillResult(
            ServerPlayer player,
            SkillUnlockResult result,
            String techniqueId,
            String appliedNodeId,
            String grantedNodeId) {
        // Carries two node ids, appliedNodeId and grantedNodeId, next to the result and technique
        // id.
        NetworkSenders.toPlayer(player, new UnlockSkillS2CPacket(
                result, techniqueId, appliedNodeId, grantedNodeId));
    }

    public static void sendTechniqueSkillUseToServer(int bindingSlot) {
        // Only the binding slot index is sent.
        NetworkSenders.toServer(new TechniqueSkillUseC2SPacket(bindingSlot));
    }

    public static void sendSkillBarConfigToServer(String techniqueId, String[] bindingSkillIds) {
        // The binding array is handed to the packet as is, with no length check here.
        NetworkSenders.toServer(new SyncSkillBarConfigC2SPacket(techniqueId, bindingSkillIds));
    }

    public static void sendSkillBarConfigSync(ServerPlayer player, String techniqueId, String[] bindingSkillIds) {
        // Same technique id and binding array shape as the request sent by
        // sendSkillBarConfigToServer.
        NetworkSenders.toPlayer(player, new SyncSkillBarConfigS2CPacket(techniqueId, bindingSkillIds));
    }
}
