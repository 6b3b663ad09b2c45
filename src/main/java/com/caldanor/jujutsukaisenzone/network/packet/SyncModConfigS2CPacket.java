/*
 * Carries a string-to-string map of configuration values from the server to one player's client
 * and hands it to Config on the client thread. send builds the map from
 * Config.exportServerOverrides and routes it through NetworkSenders.toPlayer. encode writes an
 * entry count followed by alternating key and value strings, and decode reads them back in that
 * order into an insertion-ordered map. handle defers the apply step through enqueueWork and skips
 * it when the client check at the top of the task returns true.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.Config;
import com.caldanor.jujutsukaisenzone.network.NetworkSenders;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sincroniza no cliente a view sensivel do config com os valores efetivos do servidor autoritativo.
 * Ignorado quando o cliente hospeda o proprio servidor local.
 */
public class SyncModConfigS2CPacket {
    private final Map<String, String> values;

    public SyncModConfigS2CPacket(Map<String, String> values) {
        // Copying into a LinkedHashMap keeps later edits to the caller's map out of the packet and
        // keeps iteration order, which is also wire order, equal to the source map's order; the
        // read-only wrapper stops handle from changing it.
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public static void encode(SyncModConfigS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.values.size());
        for (Map.Entry<String, String> entry : msg.values.entrySet()) {
            buf.m_130070_(entry.getKey());
            buf.m_130070_(entry.getValue());
        }
    }

    public static SyncModConfigS2CPacket decode(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        Map<String, String> values = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so the key is read before the value,
            // matching encode; a repeated key keeps its last value at its first insertion
            // position.
            values.put(buf.m_130277_(), buf.m_130277_());
        }
        return new SyncModConfigS2CPacket(values);
    }

    public static void handle(SyncModConfigS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            Minecraft client = Minecraft.m_91087_();
            if (client.m_91091_()) {
                return;
            }
            Config.applyServerOverrides(msg.values);
        });
        context.setPacketHandled(true);
    }

    public static void send(ServerPlayer player) {
        NetworkSenders.toPlayer(player, new SyncModConfigS2CPacket(Config.exportServerOverrides()));
    }
}
