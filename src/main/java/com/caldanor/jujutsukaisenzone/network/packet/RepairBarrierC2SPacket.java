/*
 * An empty request, handled on the server thread by repairing the sender's barrier gaps and then
 * the gaps of all its domains.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.technique.BarrierTechniqueServerLogic;
import com.caldanor.jujutsukaisenzone.technique.domain.DomainExpansionRouter;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Ctrl+G held: repair the gaps of the sender's barrier and of its domains, as auto-repair does.
 */
public final class RepairBarrierC2SPacket {

    public static void encode(RepairBarrierC2SPacket pkt, FriendlyByteBuf buf) {
    }

    public static RepairBarrierC2SPacket decode(FriendlyByteBuf buf) {
        return new RepairBarrierC2SPacket();
    }

    public static void handle(RepairBarrierC2SPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued so that both repairs happen together on the main thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                // The barrier is repaired first and the domains second, both for the same sender
                // within one queued task.
                BarrierTechniqueServerLogic.staticRepairBarrierGaps(player);
                DomainExpansionRouter.repairBarrierGapsAll(player);
            }
        });
        context.setPacketHandled(true);
    }
}
