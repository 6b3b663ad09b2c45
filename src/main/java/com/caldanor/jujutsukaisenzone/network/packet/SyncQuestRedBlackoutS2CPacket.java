/*
 * Tells the client to show or hide QuestRedBlackoutOverlay, carried as a single boolean. show()
 * and clear() build the two possible packets. encode and decode move that one boolean, and handle
 * acts on it on the main thread via enqueueWork.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.QuestRedBlackoutOverlay;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncQuestRedBlackoutS2CPacket {
    private final boolean active;

    public SyncQuestRedBlackoutS2CPacket(boolean active) {
        this.active = active;
    }

    public static SyncQuestRedBlackoutS2CPacket show() {
        return new SyncQuestRedBlackoutS2CPacket(true);
    }

    public static SyncQuestRedBlackoutS2CPacket clear() {
        return new SyncQuestRedBlackoutS2CPacket(false);
    }

    public static void encode(SyncQuestRedBlackoutS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.active);
    }

    public static SyncQuestRedBlackoutS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncQuestRedBlackoutS2CPacket(buffer.readBoolean());
    }

    public static void handle(SyncQuestRedBlackoutS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // m_91152_(null) is called before either branch, so it happens whether the overlay is
            // being shown or hidden.
            Minecraft.m_91087_().m_91152_(null);
            if (packet.active) {
                QuestRedBlackoutOverlay.show();
            } else {
                QuestRedBlackoutOverlay.hide();
            }
        });
        context.setPacketHandled(true);
    }
}
