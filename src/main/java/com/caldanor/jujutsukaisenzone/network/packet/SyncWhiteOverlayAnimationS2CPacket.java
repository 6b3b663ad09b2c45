/*
 * Tells the client to play a timed white overlay fade. Its four values go unchanged to
 * WhiteOverlayLayerRenderer.playFadeAnimation on the main thread. The wire form is three ints in
 * the order total, fade-in and fade-out, then the peak alpha as a float.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.renderer.WhiteOverlayLayerRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncWhiteOverlayAnimationS2CPacket {
    /**
     * This packet does no bounds check on any tick count or on the alpha.
     */
    private final int totalTicks;
    private final int fadeInTicks;
    private final int fadeOutTicks;
    private final float peakAlpha;

    public SyncWhiteOverlayAnimationS2CPacket(int totalTicks, int fadeInTicks, int fadeOutTicks, float peakAlpha) {
        this.totalTicks = totalTicks;
        this.fadeInTicks = fadeInTicks;
        this.fadeOutTicks = fadeOutTicks;
        this.peakAlpha = peakAlpha;
    }

    public static void encode(SyncWhiteOverlayAnimationS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.totalTicks);
        buffer.writeInt(packet.fadeInTicks);
        buffer.writeInt(packet.fadeOutTicks);
        buffer.writeFloat(packet.peakAlpha);
    }

    public static SyncWhiteOverlayAnimationS2CPacket decode(FriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so the three readInt calls fill totalTicks,
        // fadeInTicks and fadeOutTicks in the same order encode wrote them.
        return new SyncWhiteOverlayAnimationS2CPacket(buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readFloat());
    }

    public static void handle(SyncWhiteOverlayAnimationS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The renderer call is queued rather than run on the network thread, and it does not wait
        // for a local player.
        context.enqueueWork(() -> WhiteOverlayLayerRenderer.playFadeAnimation(packet.totalTicks, packet.fadeInTicks, packet.fadeOutTicks, packet.peakAlpha));
        context.setPacketHandled(true);
    }
}
