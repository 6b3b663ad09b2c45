/*
 * Carries a duration in ticks and a peak amplitude from server to client, where handle queues a
 * SMOOTH_WOBBLE shake on ScreenShakeController. encode writes the int and then the float, and
 * decode must read them back in that same order.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.api.screen.ScreenShakeKind;
import com.caldanor.jujutsukaisenzone.client.ScreenShakeController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C：客户端播放 {@link ScreenShakeKind#SMOOTH_WOBBLE} 平滑镜头抖动。 */
public final class SyncGhostFaceWobbleS2CPacket {
    private final int durationTicks;
    private final float maxAmplitude;

    public SyncGhostFaceWobbleS2CPacket(int durationTicks, float maxAmplitude) {
        this.durationTicks = durationTicks;
        this.maxAmplitude = maxAmplitude;
    }

    /**
     * The body has a fixed width: 4 bytes for the int plus 4 for the float, 8 bytes in total.
     */
    public static void encode(SyncGhostFaceWobbleS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.durationTicks);
        buffer.writeFloat(packet.maxAmplitude);
    }

    public static SyncGhostFaceWobbleS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncGhostFaceWobbleS2CPacket(buffer.readInt(), buffer.readFloat());
    }

    public static void handle(SyncGhostFaceWobbleS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The shake starts inside enqueueWork, so it runs on the thread the network context hands
        // work to, not on the network thread; the last argument is always false.
        context.enqueueWork(() -> ScreenShakeController.apply(
                ScreenShakeKind.SMOOTH_WOBBLE, packet.durationTicks, packet.maxAmplitude, false));
        context.setPacketHandled(true);
    }
}
