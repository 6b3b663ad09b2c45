/*
 * Plays a full-screen tint fade on the client. The RGB channels are packed into one byte each,
 * followed by three int tick counts and a float peak alpha. The handler hands all seven values to
 * ColoredWorldOverlayLayerRenderer.playFadeAnimation on the main thread.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.renderer.ColoredWorldOverlayLayerRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** 在客户端播放整屏染色的淡入淡出动画 */
public class SyncColoredWorldOverlayAnimationS2CPacket {

    private final int   colorR;
    private final int   colorG;
    private final int   colorB;
    private final int   totalTicks;
    private final int   fadeInTicks;
    private final int   fadeOutTicks;
    /**
     * Highest opacity of the fade, sent as a float without clamping.
     */
    private final float peakAlpha;

    public SyncColoredWorldOverlayAnimationS2CPacket(int colorR, int colorG, int colorB,
                                                     int totalTicks, int fadeInTicks, int fadeOutTicks,
                                                     float peakAlpha) {
        this.colorR       = colorR;
        this.colorG       = colorG;
        this.colorB       = colorB;
        this.totalTicks   = totalTicks;
        this.fadeInTicks  = fadeInTicks;
        this.fadeOutTicks = fadeOutTicks;
        this.peakAlpha    = peakAlpha;
    }

    public static void encode(SyncColoredWorldOverlayAnimationS2CPacket pkt, FriendlyByteBuf buf) {
        // writeByte keeps only the low eight bits and decode reads them unsigned, so each channel
        // round-trips only within 0 to 255. For example, 300 arrives as 44 and -1 arrives as 255.
        buf.writeByte(pkt.colorR);
        buf.writeByte(pkt.colorG);
        buf.writeByte(pkt.colorB);
        buf.writeInt(pkt.totalTicks);
        buf.writeInt(pkt.fadeInTicks);
        buf.writeInt(pkt.fadeOutTicks);
        buf.writeFloat(pkt.peakAlpha);
    }

    /**
     * The unsigned reads must pair with the byte writes in encode; a signed read would turn 200
     * into -56.
     */
    public static SyncColoredWorldOverlayAnimationS2CPacket decode(FriendlyByteBuf buf) {
        return new SyncColoredWorldOverlayAnimationS2CPacket(
                buf.readUnsignedByte(),
                buf.readUnsignedByte(),
                buf.readUnsignedByte(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readFloat());
    }

    public static void handle(SyncColoredWorldOverlayAnimationS2CPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // Values go through exactly as decoded, so the renderer receives each channel as an int
        // from 0 to 255.
        ctx.enqueueWork(() -> ColoredWorldOverlayLayerRenderer.playFadeAnimation(
                pkt.colorR,
                pkt.colorG,
                pkt.colorB,
                pkt.totalTicks,
                pkt.fadeInTicks,
                pkt.fadeOutTicks,
                pkt.peakAlpha));
        ctx.setPacketHandled(true);
    }
}
