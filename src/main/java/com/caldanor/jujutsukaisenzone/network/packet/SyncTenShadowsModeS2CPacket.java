/*
 * Sends one boolean to the client and stores it for the local player through
 * PlayerTenShadowsModeData.applyClientSnapshot on the main thread.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsModeData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

/**
 * Tells the owner whether shikigami mode is on.
 */
public final class SyncTenShadowsModeS2CPacket {
    /**
     * The server's current mode flag, copied as it is.
     */
    private final boolean active;

    public SyncTenShadowsModeS2CPacket(boolean active) {
        this.active = active;
    }

    public static void encode(SyncTenShadowsModeS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.active);
    }

    public static SyncTenShadowsModeS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncTenShadowsModeS2CPacket(buffer.readBoolean());
    }

    public static void handle(SyncTenShadowsModeS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // No player id travels with the packet, so the flag goes to whichever player this
            // client controls.
            Player player = Minecraft.m_91087_().f_91074_;
            // If no local player exists yet, the packet is dropped rather than stored.
            if (player != null) {
                PlayerTenShadowsModeData.applyClientSnapshot(player, packet.active);
            }
        });
        context.setPacketHandled(true);
    }
}
