/*
 * Sends the quest the client's HUD should track, or a signal to clear it, as an active flag plus
 * quest id, title and objective strings. decode reads the flag and the three strings in the same
 * order encode writes them. handle then calls QuestTrackHud.setTracked with the strings when
 * active and QuestTrackHud.clear otherwise.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.QuestTrackHud;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncQuestTrackS2CPacket {
    private final boolean active;
    private final String questId;
    private final String title;
    private final String objective;

    public SyncQuestTrackS2CPacket(boolean active, String questId, String title, String objective) {
        this.active = active;
        // Nulls become empty strings so encode never has a null to write for any of the three text
        // fields.
        this.questId = questId == null ? "" : questId;
        this.title = title == null ? "" : title;
        this.objective = objective == null ? "" : objective;
    }

    /**
     * With active false the three empty strings are still written, but handle ignores them and
     * only clears the HUD.
     */
    public static SyncQuestTrackS2CPacket clear() {
        return new SyncQuestTrackS2CPacket(false, "", "", "");
    }

    public static void encode(SyncQuestTrackS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.active);
        buffer.m_130070_(packet.questId);
        buffer.m_130070_(packet.title);
        buffer.m_130070_(packet.objective);
    }

    public static SyncQuestTrackS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncQuestTrackS2CPacket(
                buffer.readBoolean(),
                buffer.m_130277_(),
                buffer.m_130277_(),
                buffer.m_130277_()
        );
    }

    public static void handle(SyncQuestTrackS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            if (packet.active) {
                QuestTrackHud.setTracked(packet.questId, packet.title, packet.objective);
            } else {
                QuestTrackHud.clear();
            }
        });
        context.setPacketHandled(true);
    }
}
