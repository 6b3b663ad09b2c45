/*
 * Tells the server that the player has begun or released the emotional release action, encoded as
 * a single action byte. On the server thread the handler routes ACTION_BEGIN to tryBegin and
 * ACTION_RELEASE to tryRelease.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.technique.EmotionalReleaseServerLogic;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class EmotionalReleaseC2SPacket {

    /**
     * Action codes sent on the wire; a byte matching neither, such as 2, is decoded normally but
     * ignored by the handler.
     */
    public static final byte ACTION_BEGIN = 0;
    public static final byte ACTION_RELEASE = 1;

    private final byte action;

    public EmotionalReleaseC2SPacket(byte action) {
        this.action = action;
    }

    public static void encode(EmotionalReleaseC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeByte(msg.action);
    }

    public static EmotionalReleaseC2SPacket decode(FriendlyByteBuf buf) {
        return new EmotionalReleaseC2SPacket(buf.readByte());
    }

    public static void handle(EmotionalReleaseC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                return;
            }
            // Checked in this order, so each byte reaches at most one of the two calls.
            if (msg.action == ACTION_BEGIN) {
                EmotionalReleaseServerLogic.tryBegin(player);
            } else if (msg.action == ACTION_RELEASE) {
                EmotionalReleaseServerLogic.tryRelease(player);
            }
        });
        ctx.setPacketHandled(true);
    }
}
