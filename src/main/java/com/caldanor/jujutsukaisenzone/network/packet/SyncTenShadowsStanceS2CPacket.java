/*
 * Sends the stance flag to the client, where PlayerTenShadowsStanceData.applyClientSnapshot stores
 * it for the local player on the main thread.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsStanceData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

/**
 * Tells the owner whether the shikigami stance is guard (true) or assist (false).
 */
public final class SyncTenShadowsStanceS2CPacket {
    /**
     * The whole wire format: encode writes it and decode reads it back as one boolean.
     */
    private final boolean guard;

    public SyncTenShadowsStanceS2CPacket(boolean guard) {
        this.guard = guard;
    }

    public static void encode(SyncTenShadowsStanceS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.guard);
    }

    public static SyncTenShadowsStanceS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncTenShadowsStanceS2CPacket(buffer.readBoolean());
    }

    public static void handle(SyncTenShadowsStanceS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // Applied to the client's own player, since the packet holds no player id.
            Player player = Minecraft.m_91087_().f_91074_;
            // If it arrives with no local player, the flag is discarded.
            if (player != null) {
                PlayerTenShadowsStanceData.applyClientSnapshot(player, packet.guard);
            }
        });
        context.setPacketHandled(true);
    }
}
