/*
 * Starts or stops QuestWakeBlinkOverlay on the client from one boolean. play() builds the start
 * packet and clear() builds the stop packet. The flag is the only payload, and handle applies it
 * on the main thread through enqueueWork.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.QuestWakeBlinkOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncQuestWakeBlinkS2CPacket {
    private final boolean play;

    public SyncQuestWakeBlinkS2CPacket(boolean play) {
        this.play = play;
    }

    public static SyncQuestWakeBlinkS2CPacket play() {
        return new SyncQuestWakeBlinkS2CPacket(true);
    }

    public static SyncQuestWakeBlinkS2CPacket clear() {
        return new SyncQuestWakeBlinkS2CPacket(false);
    }

    public static void encode(SyncQuestWakeBlinkS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.play);
    }

    public static SyncQuestWakeBlinkS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncQuestWakeBlinkS2CPacket(buffer.readBoolean());
    }

    public static void handle(SyncQuestWakeBlinkS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // True calls QuestWakeBlinkOverlay.play and false calls hide; the flag allows no other
            // state.
            if (packet.play) {
                QuestWakeBlinkOverlay.play();
            } else {
                QuestWakeBlinkOverlay.hide();
            }
        });
        context.setPacketHandled(true);
    }
}
