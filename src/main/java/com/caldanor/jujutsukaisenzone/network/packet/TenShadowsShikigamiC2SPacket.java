/*
 * Sends a shikigami index from client to server, where TenShadowsRitualLogic.handleShikigamiKey
 * receives it for the sender on the main thread and picks the action.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsRitualLogic;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * A shikigami key pressed in shikigami mode. The server decides between summoning, dismissing and
 * starting the taming ritual.
 */
public final class TenShadowsShikigamiC2SPacket {
    /**
     * Written and read as a four-byte int; this class accepts any value.
     */
    private final int shikigamiIndex;

    public TenShadowsShikigamiC2SPacket(int shikigamiIndex) {
        this.shikigamiIndex = shikigamiIndex;
    }

    public static void encode(TenShadowsShikigamiC2SPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.shikigamiIndex);
    }

    public static TenShadowsShikigamiC2SPacket decode(FriendlyByteBuf buffer) {
        return new TenShadowsShikigamiC2SPacket(buffer.readInt());
    }

    public static void handle(TenShadowsShikigamiC2SPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The index is handed over on the main thread, not on the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                // The sender comes from the network context, never from the payload.
                TenShadowsRitualLogic.handleShikigamiKey(player, packet.shikigamiIndex);
            }
        });
        context.setPacketHandled(true);
    }
}
