/*
 * Sends an int mask to the client and stores it for the local player through
 * PlayerTenShadowsContractData.applyClientSnapshot; encode and decode move it as one four-byte
 * int.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsContractData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sends the mask of tamed Ten Shadows shikigami to their owner.
 */
public final class SyncTenShadowsContractS2CPacket {
    /**
     * Sent and stored as it is; this packet reads none of its bits.
     */
    private final int tamedMask;

    public SyncTenShadowsContractS2CPacket(int tamedMask) {
        this.tamedMask = tamedMask;
    }

    public static void encode(SyncTenShadowsContractS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.tamedMask);
    }

    public static SyncTenShadowsContractS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncTenShadowsContractS2CPacket(buffer.readInt());
    }

    public static void handle(SyncTenShadowsContractS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // The packet names no player, so the snapshot goes to the client's own player.
            Player player = Minecraft.m_91087_().f_91074_;
            // The update is skipped when no local player exists yet, such as before a world is
            // joined.
            if (player != null) {
                PlayerTenShadowsContractData.applyClientSnapshot(player, packet.tamedMask);
            }
        });
        context.setPacketHandled(true);
    }
}
