/*
 * Turns ShrineCastFilterRenderer on or off on the client from a single enabled flag. The flag is
 * written and read as one boolean, and handle applies it through enqueueWork before marking the
 * packet handled.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.renderer.ShrineCastFilterRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncShrineCastFilterS2CPacket {

    private final boolean enabled;

    public SyncShrineCastFilterS2CPacket(boolean enabled) {
        this.enabled = enabled;
    }

    public static void encode(SyncShrineCastFilterS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.enabled);
    }

    public static SyncShrineCastFilterS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncShrineCastFilterS2CPacket(buffer.readBoolean());
    }

    public static void handle(SyncShrineCastFilterS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        context.enqueueWork(() -> {
            // Each packet calls exactly one of enable or disable, so sending the same value twice
            // calls the same method twice.
            if (packet.enabled) {
                ShrineCastFilterRenderer.enable();
            } else {
                ShrineCastFilterRenderer.disable();
            }
        });

        context.setPacketHandled(true);
    }
}
