/*
 * An empty client-to-server request: encode writes nothing and decode builds a fresh instance, and
 * handle runs AerialMultiJumpServerLogic.tryJump for the sender on the server's main thread.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.technique.aerial.AerialMultiJumpServerLogic;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client asks for one more jump in mid-air. Carries no payload; the server checks whether a jump is left.
 */
public final class AerialMultiJumpC2SPacket {

    public static void encode(AerialMultiJumpC2SPacket pkt, FriendlyByteBuf buf) {
    }

    public static AerialMultiJumpC2SPacket decode(FriendlyByteBuf buf) {
        return new AerialMultiJumpC2SPacket();
    }

    public static void handle(AerialMultiJumpC2SPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued work runs on the main thread, so the jump logic never runs on the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A missing sender skips the jump silently.
            if (player != null) {
                AerialMultiJumpServerLogic.tryJump(player);
            }
        });
        context.setPacketHandled(true);
    }
}
