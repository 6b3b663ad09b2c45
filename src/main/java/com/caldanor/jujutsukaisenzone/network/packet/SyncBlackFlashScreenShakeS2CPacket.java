/*
 * Triggers a decaying view shake on the client: the duration in ticks and the maximum angle are
 * sent as an int and a float and passed to ScreenShakeController.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.api.screen.ScreenShakeKind;
import com.caldanor.jujutsukaisenzone.client.ScreenShakeController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** 黑闪：客户端屏幕视角衰减抖动。 */
public final class SyncBlackFlashScreenShakeS2CPacket {
    private final int   durationTicks;
    /**
     * Maximum shake angle in degrees, forwarded unchanged.
     */
    private final float maxDegrees;

    public SyncBlackFlashScreenShakeS2CPacket(int durationTicks, float maxDegrees) {
        this.durationTicks = durationTicks;
        this.maxDegrees    = maxDegrees;
    }

    public static void encode(SyncBlackFlashScreenShakeS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.durationTicks);
        buf.writeFloat(msg.maxDegrees);
    }

    public static SyncBlackFlashScreenShakeS2CPacket decode(FriendlyByteBuf buf) {
        return new SyncBlackFlashScreenShakeS2CPacket(buf.readInt(), buf.readFloat());
    }

    public static void handle(SyncBlackFlashScreenShakeS2CPacket msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The kind is fixed to ScreenShakeKind.DECAY and the last argument to false here, so the
        // sender controls only duration and strength.
        ctx.enqueueWork(() -> ScreenShakeController.apply(
                ScreenShakeKind.DECAY,
                msg.durationTicks,
                msg.maxDegrees,
                false));
        ctx.setPacketHandled(true);
    }
}
