/*
 * An empty packet whose handler queues BarrierTechniqueServerLogic.staticCast for the sending
 * player; encode and decode carry no bytes, so both sides only need to agree on the packet type.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.technique.BarrierTechniqueServerLogic;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * B pressed without Alt: cast the barrier technique. Carries no payload.
 */
public final class BarrierTechniqueCastC2SPacket {

    public static void encode(BarrierTechniqueCastC2SPacket pkt, FriendlyByteBuf buf) {
    }

    public static BarrierTechniqueCastC2SPacket decode(FriendlyByteBuf buf) {
        return new BarrierTechniqueCastC2SPacket();
    }

    public static void handle(BarrierTechniqueCastC2SPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The cast runs later on the main thread, not inside the network callback.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Without a sender player, nothing is cast.
            if (player != null) {
                BarrierTechniqueServerLogic.staticCast(player);
            }
        });
        context.setPacketHandled(true);
    }
}
