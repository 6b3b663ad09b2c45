/*
 * Carries a map of string keys to integer values from server to client and hands it to
 * PlayerTechniqueIntelData.applyClientSnapshot for the local player. On the wire it is a count
 * followed by that many key/value pairs, and both encode and decode clamp negative values to zero.
 * The client work runs on the main thread through enqueueWork, and the snapshot is dropped if no
 * local player exists yet.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueIntelData;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public final class SyncTechniqueIntelS2CPacket {
    private final Map<String, Integer> values;

    public SyncTechniqueIntelS2CPacket(Map<String, Integer> values) {
        // Map.copyOf makes the held map unmodifiable and throws on null keys or values. Its
        // iteration order is unspecified, so encode may write the pairs in a different order than
        // the caller's map.
        this.values = Map.copyOf(values);
    }

    public static void encode(SyncTechniqueIntelS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.values.size());
        for (Map.Entry<String, Integer> entry : packet.values.entrySet()) {
            buffer.m_130070_(entry.getKey());
            // A negative value goes out as 0, so -3 is sent as 0.
            buffer.m_130130_(Math.max(0, entry.getValue()));
        }
    }

    public static SyncTechniqueIntelS2CPacket decode(FriendlyByteBuf buffer) {
        // The count must equal the number of pairs encode wrote, because the loop reads exactly
        // that many.
        int count = buffer.m_130242_();
        Map<String, Integer> values = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) {
            // Values are clamped again on read. If a key repeats in the buffer, the later value
            // replaces the earlier one.
            values.put(buffer.m_130277_(), Math.max(0, buffer.m_130242_()));
        }
        return new SyncTechniqueIntelS2CPacket(values);
    }

    public static void handle(SyncTechniqueIntelS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;
            // With no local player, the snapshot is discarded, not kept for later.
            if (player == null) {
                return;
            }
            PlayerTechniqueIntelData.applyClientSnapshot(player, packet.values);
        });
        // The packet is marked handled at once, before the queued work has run.
        context.setPacketHandled(true);
    }
}
