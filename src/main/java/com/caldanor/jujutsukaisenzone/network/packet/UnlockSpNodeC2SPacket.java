/*
 * Handles a client request to unlock an SP node by id. The id is written into the buffer, and the
 * server tries PlayerSpNodeData.tryUnlock on the main thread. Any result other than SUCCESS is
 * sent back as a translated chat message.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerSpNodeData;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class UnlockSpNodeC2SPacket {

    private final String nodeId;

    public UnlockSpNodeC2SPacket(String nodeId) {
        // Null is stored as empty, which the handler then rejects as blank.
        this.nodeId = nodeId == null ? "" : nodeId;
    }

    public static void encode(UnlockSpNodeC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.nodeId);
    }

    public static UnlockSpNodeC2SPacket decode(FriendlyByteBuf buf) {
        return new UnlockSpNodeC2SPacket(buf.m_130277_());
    }

    public static void handle(UnlockSpNodeC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null || msg.nodeId.isBlank()) return;

            PlayerSpNodeData.SpNodeUnlockResult result = PlayerSpNodeData.tryUnlock(sp, msg.nodeId);
            if (result != PlayerSpNodeData.SpNodeUnlockResult.SUCCESS) {
                // The key is the fixed prefix plus the lower-cased constant name, and Locale.ROOT
                // keeps that lower-casing the same on any server locale; SUCCESS prints nothing.
                sp.m_213846_(Component.m_237115_(
                        "message.jujutsukaisenzone.sp_node.unlock." + result.name().toLowerCase(Locale.ROOT)));
            }
        });
        ctx.setPacketHandled(true);
    }
}
