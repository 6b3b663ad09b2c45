/*
 * A field-free signal from server to client: nothing is encoded and decode returns a new empty
 * instance. handle queues TechniqueSkillKeyEvents.forceInterruptLocalCharge, which interrupts a
 * max-output charge held locally on the client.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.event.TechniqueSkillKeyEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C：通知客户端中断本地最大出力蓄力。
 */
public final class SyncMaxOutputChargeInterruptS2CPacket {

    public SyncMaxOutputChargeInterruptS2CPacket() {
    }

    public static void encode(SyncMaxOutputChargeInterruptS2CPacket packet, FriendlyByteBuf buffer) {
    }

    public static SyncMaxOutputChargeInterruptS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncMaxOutputChargeInterruptS2CPacket();
    }

    public static void handle(SyncMaxOutputChargeInterruptS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Runs through enqueueWork, so the interrupt reaches client key state on the thread the
        // context supplies, not on the network thread.
        context.enqueueWork(TechniqueSkillKeyEvents::forceInterruptLocalCharge);
        context.setPacketHandled(true);
    }
}
