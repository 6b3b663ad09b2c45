/*
 * Builds one packet per player-state sync or client request and passes it to NetworkSenders,
 * without keeping any state. Sync methods send to a single player with toPlayer, except
 * sendStarMarksSync, which uses toDimension with the owner; request methods send to the server
 * with toServer. Two string syncs replace a null id with an empty string before building the
 * packet.
 */
package com.caldanor.jujutsukaisenzone.network.api;

import com.caldanor.jujutsukaisenzone.network.NetworkSenders;
import com.caldanor.jujutsukaisenzone.network.packet.AerialMultiJumpC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SelectStarMarkC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.StarMarkClearC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncCombatPowerS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncCursedEnergyS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncCursedEnergyTraitS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncCursedGradeS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncFactionS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncInnateTalentS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncModConfigS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncStarMarksS2CPacket;
import com.caldanor.jujutsukaisenzone.player.StarMark;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerSyncNetwork {
    private PlayerSyncNetwork() {}

    public static void sendCombatPowerSync(ServerPlayer player, int physical, int technique) {
        NetworkSenders.toPlayer(player, new SyncCombatPowerS2CPacket(physical, technique));
    }

    public static void sendCursedEnergySync(ServerPlayer player, int current, int max) {
        NetworkSenders.toPlayer(player, new SyncCursedEnergyS2CPacket(current, max));
    }

    public static void sendInnateTalentSync(ServerPlayer player, String talentId, String techniqueId) {
        NetworkSenders.toPlayer(player, new SyncInnateTalentS2CPacket(talentId, techniqueId));
    }

    public static void sendFactionSync(ServerPlayer player, String factionId) {
        // A null faction id is sent as an empty string, so the packet is never built with null for
        // this field.
        NetworkSenders.toPlayer(player, new SyncFactionS2CPacket(factionId == null ? "" : factionId));
    }

    public static void sendCursedGradeSync(ServerPlayer player, int cursedGradeExperience) {
        NetworkSenders.toPlayer(player, new SyncCursedGradeS2CPacket(cursedGradeExperience));
    }

    public static void sendCursedEnergyTraitSync(ServerPlayer player, String traitId) {
        // Same null-to-empty-string replacement as the faction sync.
        NetworkSenders.toPlayer(player, new SyncCursedEnergyTraitS2CPacket(traitId == null ? "" : traitId));
    }

    public static void sendAerialMultiJumpRequest() {
        NetworkSenders.toServer(new AerialMultiJumpC2SPacket());
    }

    /**
     * The slot index is sent unchanged, with no range check here.
     */
    public static void sendSelectStarMarkToServer(int slot) {
        NetworkSenders.toServer(new SelectStarMarkC2SPacket(slot));
    }

    public static void sendStarMarkClearToServer() {
        NetworkSenders.toServer(new StarMarkClearC2SPacket());
    }

    public static void sendStarMarksSync(ServerPlayer owner, List<StarMark> marks) {
        // The packet is keyed by owner.m_20148_() and broadcast with toDimension using the owner,
        // so every receiver gets the marks tagged with the owner's value.
        NetworkSenders.toDimension(owner, new SyncStarMarksS2CPacket(owner.m_20148_(), marks));
    }

    public static void sendStarMarksSyncTo(ServerPlayer receiver, ServerPlayer owner, List<StarMark> marks) {
        // Builds the same packet as sendStarMarksSync, still keyed by the owner, but delivers it
        // to one receiver who may be a different player from the owner.
        NetworkSenders.toPlayer(receiver, new SyncStarMarksS2CPacket(owner.m_20148_(), marks));
    }

    public static void sendModConfigSync(ServerPlayer player) {
        // Unlike the other methods, packet building and sending are both left to
        // SyncModConfigS2CPacket.send.
        SyncModConfigS2CPacket.send(player);
    }
}
