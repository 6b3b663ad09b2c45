/*
 * Mirrors the server's stored barrier rules for one player into the client's BarrierRulesData.
 * send reads both flags for the player's UUID and targets only that player; handle writes them
 * under the local player's UUID on the main thread.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.BarrierRulesData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SyncBarrierRulesS2CPacket {

    /**
     * Wire order is blockMobSpawn then autoRepairBarrier, the same order the C2S packet uses.
     */
    private final boolean blockMobSpawn;
    private final boolean autoRepairBarrier;

    public SyncBarrierRulesS2CPacket(boolean blockMobSpawn, boolean autoRepairBarrier) {
        this.blockMobSpawn = blockMobSpawn;
        this.autoRepairBarrier = autoRepairBarrier;
    }

    public static void encode(SyncBarrierRulesS2CPacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.blockMobSpawn);
        buf.writeBoolean(pkt.autoRepairBarrier);
    }

    public static SyncBarrierRulesS2CPacket decode(FriendlyByteBuf buf) {
        return new SyncBarrierRulesS2CPacket(buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(SyncBarrierRulesS2CPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            var mc = Minecraft.m_91087_();
            // When mc.f_91074_ is null there is no UUID to key the rules by, so the update is
            // skipped.
            if (mc.f_91074_ == null) return;
            UUID uuid = mc.f_91074_.m_20148_();
            BarrierRulesData.setBlockMobSpawn(uuid, pkt.blockMobSpawn);
            BarrierRulesData.setAutoRepairBarrier(uuid, pkt.autoRepairBarrier);
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Call after BarrierRulesData has been written for this player, because the packet snapshots
     * whatever is stored at send time.
     */
    public static void send(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SyncBarrierRulesS2CPacket(
                        BarrierRulesData.isBlockMobSpawn(uuid),
                        BarrierRulesData.isAutoRepairBarrier(uuid)));
    }
}
