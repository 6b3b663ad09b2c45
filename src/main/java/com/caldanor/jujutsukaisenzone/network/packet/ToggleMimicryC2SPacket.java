/*
 * Receiving this message on the server hands the sending player to PlayerMimicryData.toggle. The
 * message carries no fields.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerMimicryData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Switches the sender's mimicry on or off.
 */
public final class ToggleMimicryC2SPacket {

    /**
     * Writes nothing, so the message is its discriminator alone and decode has no bytes to read
     * back.
     */
    public static void encode(ToggleMimicryC2SPacket pkt, FriendlyByteBuf buf) {
    }

    public static ToggleMimicryC2SPacket decode(FriendlyByteBuf buf) {
        return new ToggleMimicryC2SPacket();
    }

    public static void handle(ToggleMimicryC2SPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The toggle is queued onto the server's main thread. getSender is null if no server
        // player sent the message, and then nothing happens.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                PlayerMimicryData.toggle(player);
            }
        });
        context.setPacketHandled(true);
    }
}
