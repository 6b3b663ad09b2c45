/*
 * Serializes a map of SE loadout entries, each a string key with a trait id and a penalty made of
 * a stat and an amount, and hands the decoded map to PlayerSeLoadoutData.applyClientSnapshot on
 * the client. On the wire a leading count is followed, for each entry, by key, trait id, stat id
 * and amount, and decode reads those four fields per entry in the same order. Unknown stats and
 * blank keys are dealt with in decode, when entries are rebuilt, not in encode.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerSeLoadoutData;
import com.caldanor.jujutsukaisenzone.player.SeEquippedEntry;
import com.caldanor.jujutsukaisenzone.technique.se.PanelStat;
import com.caldanor.jujutsukaisenzone.technique.se.SePenalty;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client snapshot of the player's full SE loadout map
 * (key → equipped trait + penalty). The entire map is sent each time
 * rather than diffed.
 */
public final class SyncSeLoadoutS2CPacket {
    private final Map<String, SeEquippedEntry> entries;

    public SyncSeLoadoutS2CPacket(Map<String, SeEquippedEntry> entries) {
        // Map.copyOf throws on a null key or value and gives no fixed iteration order, so entries
        // may be written in any order.
        this.entries = entries == null ? Map.of() : Map.copyOf(entries);
    }

    public static void encode(SyncSeLoadoutS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.entries.size());
        for (Map.Entry<String, SeEquippedEntry> e : packet.entries.entrySet()) {
            SeEquippedEntry entry = e.getValue();
            buffer.m_130070_(e.getKey() == null ? "" : e.getKey());
            buffer.m_130070_(entry.traitId == null ? "" : entry.traitId);
            // entry.penalty and its stat must be non-null here, since both are dereferenced
            // without a check.
            buffer.m_130070_(entry.penalty.stat().id());
            buffer.writeDouble(entry.penalty.amount());
        }
    }

    public static SyncSeLoadoutS2CPacket decode(FriendlyByteBuf buffer) {
        int count = buffer.m_130242_();
        Map<String, SeEquippedEntry> entries = new LinkedHashMap<>(count);
        for (int i = 0; i < count; i++) {
            String id = buffer.m_130277_();
            String traitId = buffer.m_130277_();
            String statId = buffer.m_130277_();
            double amount = buffer.readDouble();
            // When PanelStat.find returns null, the penalty falls back to PHYSICAL_POWER with
            // amount 0.0 and the amount that was sent is discarded.
            PanelStat stat = PanelStat.find(statId);
            SePenalty penalty = stat == null ? new SePenalty(PanelStat.PHYSICAL_POWER, 0.0) : new SePenalty(stat, amount);
            // The blank-key check comes only after all four fields are read, so the buffer stays
            // aligned for the next entry. A skipped entry is not added, so the map can hold fewer
            // entries than count.
            if (id == null || id.isBlank()) {
                continue;
            }
            // A repeated key overwrites the earlier entry with the same key.
            entries.put(id, new SeEquippedEntry(traitId, penalty));
        }
        return new SyncSeLoadoutS2CPacket(entries);
    }

    public static void handle(SyncSeLoadoutS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;
            if (player == null) {
                return;
            }
            PlayerSeLoadoutData.applyClientSnapshot(player, packet.entries);
        });
        context.setPacketHandled(true);
    }
}
