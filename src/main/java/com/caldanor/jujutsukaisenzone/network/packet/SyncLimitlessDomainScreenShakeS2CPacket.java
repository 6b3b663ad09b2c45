/*
 * Sends a decaying camera shake to the client: an int tick duration and a float total angle, each
 * written at fixed width and read back in the same order. handle then queues
 * ScreenShakeController.apply with the DECAY kind. The wire layout matches the wobble packet; only
 * the shake kind chosen on arrival differs.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.api.screen.ScreenShakeKind;
import com.caldanor.jujutsukaisenzone.client.ScreenShakeController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * 领域镜头抖动：客户端走 {@link ScreenShakeKind#DECAY}。
 */
public final class SyncLimitlessDomainScreenShakeS2CPacket {
    private final int durationTicks;
    /**
     * Fills the same argument slot that the wobble packet fills with its amplitude; going by its
     * name, this value is in degrees.
     */
    private final float totalDegrees;

    public SyncLimitlessDomainScreenShakeS2CPacket(int durationTicks, float totalDegrees) {
        this.durationTicks = durationTicks;
        this.totalDegrees = totalDegrees;
    }

    public static void encode(SyncLimitlessDomainScreenShakeS2CPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.durationTicks);
        buf.writeFloat(packet.totalDegrees);
    }

    public static SyncLimitlessDomainScreenShakeS2CPacket decode(FriendlyByteBuf buf) {
        return new SyncLimitlessDomainScreenShakeS2CPacket(buf.readInt(), buf.readFloat());
    }

    public static void handle(SyncLimitlessDomainScreenShakeS2CPacket packet,
                               Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The trailing false is the same flag value that the wobble packet passes.
        context.enqueueWork(() -> ScreenShakeController.apply(
                ScreenShakeKind.DECAY, packet.durationTicks, packet.totalDegrees, false));
        context.setPacketHandled(true);
    }
}
