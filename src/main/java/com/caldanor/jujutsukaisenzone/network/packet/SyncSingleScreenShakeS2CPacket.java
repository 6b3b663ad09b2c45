/*
 * Carries a one-off screen shake from the server to a client as a duration in ticks and a maximum
 * angle in degrees. encode writes the two values and decode reads them back in the same order, so
 * a new field must be added at the same position in both. On arrival the handler queues a call to
 * ScreenShakeController.apply with the SINGLE kind, so the shake starts on the main client thread
 * rather than the network thread.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.api.screen.ScreenShakeKind;
import com.caldanor.jujutsukaisenzone.client.ScreenShakeController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class SyncSingleScreenShakeS2CPacket {

    private final int durationTicks;
    private final float maxDegrees;

    public SyncSingleScreenShakeS2CPacket(int durationTicks, float maxDegrees) {
        this.durationTicks = durationTicks;
        this.maxDegrees = maxDegrees;
    }

    public static void encode(SyncSingleScreenShakeS2CPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.durationTicks);
        buf.writeFloat(packet.maxDegrees);
    }

    public static SyncSingleScreenShakeS2CPacket decode(FriendlyByteBuf buf) {
        return new SyncSingleScreenShakeS2CPacket(buf.m_130242_(), buf.readFloat());
    }

    public static void handle(SyncSingleScreenShakeS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> ScreenShakeController.apply(
                ScreenShakeKind.SINGLE,
                packet.durationTicks,
                packet.maxDegrees,
                false
        ));
        ctx.setPacketHandled(true);
    }
}
