/*
 * Carries the tracked quest id and the completed quest ids from server to client, and on arrival
 * hands both to PlayerQuestData.applyClientSnapshot for the client's player. encode writes the
 * tracked id, a count, then each completed id. decode reads them back in that order and rebuilds
 * the packet through the constructor, so the two methods must change together. handle defers the
 * apply step with enqueueWork and skips it when there is no player.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerQuestData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class SyncQuestProgressS2CPacket {
    private final String trackedId;
    private final List<String> completedIds;

    public SyncQuestProgressS2CPacket(String trackedId, List<String> completedIds) {
        // Null becomes an empty string so encode has a value to write; handle turns any blank id
        // back into null.
        this.trackedId = trackedId == null ? "" : trackedId;
        // The copy keeps later changes by the caller out of the packet; List.copyOf throws on a
        // null element, so every id passed in must be non-null.
        this.completedIds = completedIds == null ? List.of() : List.copyOf(completedIds);
    }

    public static void encode(SyncQuestProgressS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.trackedId);
        buffer.m_130130_(packet.completedIds.size());
        for (String id : packet.completedIds) {
            buffer.m_130070_(id);
        }
    }

    public static SyncQuestProgressS2CPacket decode(FriendlyByteBuf buffer) {
        String tracked = buffer.m_130277_();
        int count = buffer.m_130242_();
        // Pre-sized with the count read from the buffer; a count of 0 gives an empty list and the
        // loop reads nothing more.
        List<String> completed = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            completed.add(buffer.m_130277_());
        }
        return new SyncQuestProgressS2CPacket(tracked, completed);
    }

    public static void handle(SyncQuestProgressS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;
            if (player != null) {
                // A blank tracked id, including the empty string substituted for null, reaches the
                // snapshot as null.
                PlayerQuestData.applyClientSnapshot(
                        player,
                        packet.trackedId.isBlank() ? null : packet.trackedId,
                        packet.completedIds
                );
            }
        });
        // The packet is marked handled at once; the queued work runs later on the main thread.
        context.setPacketHandled(true);
    }
}
