/*
 * Toggles a cinematic letterbox overlay on the client with a caption key, using the same
 * boolean-then-string layout as the blackout packet. On the client thread handle first makes the
 * same null-argument client call as that packet. It then calls QuestCinematicLetterboxOverlay.show
 * with the key, or clearImmediate when inactive. clear builds the inactive form.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.QuestCinematicLetterboxOverlay;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Controla o overlay de letterbox (barras cinematograficas) no cliente.
 */
public class SyncQuestLetterboxS2CPacket {

    private final boolean active;
    private final String  captionKey;

    public SyncQuestLetterboxS2CPacket(boolean active, String captionKey) {
        this.active     = active;
        // Null becomes empty so encode always has a string to write.
        this.captionKey = captionKey == null ? "" : captionKey;
    }

    public static SyncQuestLetterboxS2CPacket clear() {
        return new SyncQuestLetterboxS2CPacket(false, "");
    }

    public static void encode(SyncQuestLetterboxS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        buf.m_130070_(msg.captionKey);
    }

    public static SyncQuestLetterboxS2CPacket decode(FriendlyByteBuf buf) {
        return new SyncQuestLetterboxS2CPacket(buf.readBoolean(), buf.m_130277_());
    }

    public static void handle(SyncQuestLetterboxS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // This call sits before either branch, so a clear packet triggers it too.
            Minecraft.m_91087_().m_91152_(null);
            if (msg.active) {
                QuestCinematicLetterboxOverlay.show(msg.captionKey);
            } else {
                // The inactive path goes to clearImmediate, and the caption key is not used.
                QuestCinematicLetterboxOverlay.clearImmediate();
            }
        });
        context.setPacketHandled(true);
    }
}
