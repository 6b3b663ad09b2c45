/*
 * An empty request whose handler calls PlayerBrainDamageData.tryRepairMeltdown for the sender on
 * the main thread; the cost and the outcome are decided there.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerBrainDamageData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Shift+G: spend cursed energy to clear the technique meltdown. The server sends its own messages.
 */
public final class RepairMeltdownC2SPacket {

    public static void encode(RepairMeltdownC2SPacket pkt, FriendlyByteBuf buf) {
    }

    public static RepairMeltdownC2SPacket decode(FriendlyByteBuf buf) {
        return new RepairMeltdownC2SPacket();
    }

    public static void handle(RepairMeltdownC2SPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Deferred to the main server thread rather than run on the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A null sender skips the repair.
            if (player != null) {
                PlayerBrainDamageData.tryRepairMeltdown(player);
            }
        });
        context.setPacketHandled(true);
    }
}
