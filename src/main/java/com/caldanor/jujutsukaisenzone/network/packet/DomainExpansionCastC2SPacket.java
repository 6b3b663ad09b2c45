/*
 * An empty request that makes the server look up the sender's domain through
 * DomainExpansionRouter.getDomainForPlayer and call cast on it, on the main thread.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.technique.domain.DomainExpansionRouter;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Alt+B: cast the sender's domain expansion, the one of the technique the sender has learned.
 */
public final class DomainExpansionCastC2SPacket {

    public static void encode(DomainExpansionCastC2SPacket pkt, FriendlyByteBuf buf) {
    }

    public static DomainExpansionCastC2SPacket decode(FriendlyByteBuf buf) {
        return new DomainExpansionCastC2SPacket();
    }

    public static void handle(DomainExpansionCastC2SPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The work is queued so that the cast runs on the server thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                // The router chooses the domain from the player, so the packet itself names none.
                DomainExpansionRouter.getDomainForPlayer(player).cast(player);
            }
        });
        context.setPacketHandled(true);
    }
}
