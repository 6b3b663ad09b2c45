/*
 * An empty request handled by LoveRendezvousTechniqueSkillSet.INSTANCE.clearByCrosshair for the
 * sender, so the server, not the client, works out which mark is aimed at.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.technique.skillset.LoveRendezvousTechniqueSkillSet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Clears the star mark under the sender's crosshair.
 */
public final class StarMarkClearC2SPacket {

    public static void encode(StarMarkClearC2SPacket pkt, FriendlyByteBuf buf) {
    }

    public static StarMarkClearC2SPacket decode(FriendlyByteBuf buf) {
        return new StarMarkClearC2SPacket();
    }

    public static void handle(StarMarkClearC2SPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued onto the server thread before the crosshair lookup runs.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                // The shared skill-set instance is used, so the packet holds no state of its own.
                LoveRendezvousTechniqueSkillSet.INSTANCE.clearByCrosshair(player);
            }
        });
        context.setPacketHandled(true);
    }
}
