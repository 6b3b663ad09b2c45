/*
 * Carries a client request to start or stop tracking a main quest: the quest id and a flag are
 * written into the buffer, read back on the server, and applied on the main thread through
 * MainQuestLogic, which tracks or untracks depending on the flag.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.quest.mainline.MainQuestLogic;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class TrackQuestC2SPacket {

    private final String questId;

    /** true = track this quest, false = untrack (questId ignored). */
    private final boolean track;

    public TrackQuestC2SPacket(String questId, boolean track) {
        // A null id is stored as an empty string so that encode has a value to write.
        this.questId = questId == null ? "" : questId;
        this.track = track;
    }

    public static void encode(TrackQuestC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.questId);
        buf.writeBoolean(msg.track);
    }

    public static TrackQuestC2SPacket decode(FriendlyByteBuf buf) {
        // Decode reads the id and then the flag, the same order encode writes them in; changing
        // one order without the other breaks the packet.
        return new TrackQuestC2SPacket(buf.m_130277_(), buf.readBoolean());
    }

    public static void handle(TrackQuestC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            // Nothing happens when there is no sending server player.
            if (sp == null) return;
            if (msg.track) {
                MainQuestLogic.track(sp, msg.questId, true);
            } else {
                MainQuestLogic.untrack(sp, true);
            }
        });
        ctx.setPacketHandled(true);
    }
}
