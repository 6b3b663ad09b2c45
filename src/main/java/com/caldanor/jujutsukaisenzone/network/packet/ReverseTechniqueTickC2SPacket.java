/*
 * An empty per-tick request: each one received queues a single
 * ReverseTechniqueServerLogic.applyTick for the sender, so the healing follows how many packets
 * arrive.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.technique.ReverseTechniqueServerLogic;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent every client tick while G is held: one tick of reverse technique healing.
 */
public final class ReverseTechniqueTickC2SPacket {

    public static void encode(ReverseTechniqueTickC2SPacket pkt, FriendlyByteBuf buf) {
    }

    public static ReverseTechniqueTickC2SPacket decode(FriendlyByteBuf buf) {
        return new ReverseTechniqueTickC2SPacket();
    }

    public static void handle(ReverseTechniqueTickC2SPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Each packet becomes its own queued task on the main thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                // Called once per packet received, not once per press of the key.
                ReverseTechniqueServerLogic.applyTick(player);
            }
        });
        context.setPacketHandled(true);
    }
}
