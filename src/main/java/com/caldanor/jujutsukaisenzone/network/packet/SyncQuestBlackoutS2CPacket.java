/*
 * Toggles a blackout overlay on the client, carrying an active flag and a caption key encoded as a
 * boolean then a string. On the client thread handle first makes a client call with a null
 * argument. It then shows QuestBlackoutOverlay with the key, or hides it. clear builds the hide
 * form with an empty key.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.QuestBlackoutOverlay;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Controla o overlay de blackout de quests no cliente, fechando a tela aberta.
 */
public class SyncQuestBlackoutS2CPacket {

    private final boolean active;
    private final String  captionKey;

    public SyncQuestBlackoutS2CPacket(boolean active, String captionKey) {
        this.active     = active;
        // Null becomes empty so encode always has a string to write; the key is unused when the
        // overlay is hidden.
        this.captionKey = captionKey == null ? "" : captionKey;
    }

    public static SyncQuestBlackoutS2CPacket clear() {
        return new SyncQuestBlackoutS2CPacket(false, "");
    }

    public static void encode(SyncQuestBlackoutS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        buf.m_130070_(msg.captionKey);
    }

    public static SyncQuestBlackoutS2CPacket decode(FriendlyByteBuf buf) {
        return new SyncQuestBlackoutS2CPacket(buf.readBoolean(), buf.m_130277_());
    }

    public static void handle(SyncQuestBlackoutS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // This call sits before both branches, so it runs on a hide packet as well as on a
            // show packet.
            Minecraft.m_91087_().m_91152_(null);
            if (msg.active) {
                QuestBlackoutOverlay.show(msg.captionKey);
            } else {
                QuestBlackoutOverlay.hide();
            }
        });
        context.setPacketHandled(true);
    }
}
