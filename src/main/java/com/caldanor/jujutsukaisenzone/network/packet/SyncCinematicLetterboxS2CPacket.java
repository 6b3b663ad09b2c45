/*
 * Asks the client to play the letterbox overlay. The total, fade-in and fade-out lengths in ticks,
 * the bar fraction and a gesture flag are sent as three ints, a float and a boolean, then passed
 * straight to CinematicLetterboxOverlay.play.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.CinematicLetterboxOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** 服务端请求客户端播放黑边+渐隐镜头 */
public class SyncCinematicLetterboxS2CPacket {

    /**
     * The three tick counts are forwarded as separate ints and are not compared with each other on
     * either side.
     */
    private final int   totalTicks;
    private final int   fadeInTicks;
    private final int   fadeOutTicks;
    /**
     * Passed through as is, with no range check in encode, decode or handle.
     */
    private final float barFraction;
    private final boolean showGesture;

    public SyncCinematicLetterboxS2CPacket(int totalTicks, int fadeInTicks, int fadeOutTicks, float barFraction, boolean showGesture) {
        this.totalTicks    = totalTicks;
        this.fadeInTicks   = fadeInTicks;
        this.fadeOutTicks  = fadeOutTicks;
        this.barFraction   = barFraction;
        this.showGesture   = showGesture;
    }

    public static void encode(SyncCinematicLetterboxS2CPacket pkt, FriendlyByteBuf buf) {
        buf.writeInt(pkt.totalTicks);
        buf.writeInt(pkt.fadeInTicks);
        buf.writeInt(pkt.fadeOutTicks);
        buf.writeFloat(pkt.barFraction);
        buf.writeBoolean(pkt.showGesture);
    }

    public static SyncCinematicLetterboxS2CPacket decode(FriendlyByteBuf buf) {
        return new SyncCinematicLetterboxS2CPacket(
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readFloat(),
                buf.readBoolean());
    }

    public static void handle(SyncCinematicLetterboxS2CPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The overlay starts from this queued task on the main thread, not on the network thread.
        ctx.enqueueWork(() ->
                CinematicLetterboxOverlay.play(pkt.totalTicks, pkt.fadeInTicks, pkt.fadeOutTicks, pkt.barFraction, pkt.showGesture));
        ctx.setPacketHandled(true);
    }
}
