/*
 * Sends skill unlock flags from the server to the client as a count followed by tag and boolean
 * pairs. On the client it passes the decoded map to SkillUnlockLogic.applyClientUnlockTags for the
 * local player. Encode and decode must keep the same layout: the count, then for each entry the
 * tag string followed by its flag.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public final class SyncSkillUnlocksS2CPacket {

    private final Map<String, Boolean> unlockTags;

    public SyncSkillUnlocksS2CPacket(Map<String, Boolean> unlockTags) {
        this.unlockTags = Map.copyOf(unlockTags);
    }

    public static void encode(SyncSkillUnlocksS2CPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.unlockTags.size());
        for (Map.Entry<String, Boolean> e : pkt.unlockTags.entrySet()) {
            buf.m_130070_(e.getKey());
            buf.writeBoolean(e.getValue());
        }
    }

    public static SyncSkillUnlocksS2CPacket decode(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        Map<String, Boolean> map = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            // If a tag repeats on the wire, put overwrites it, so the last flag read wins.
            map.put(buf.m_130277_(), buf.readBoolean());
        }
        return new SyncSkillUnlocksS2CPacket(map);
    }

    public static void handle(SyncSkillUnlocksS2CPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;
            // When there is no local player the update is dropped, not kept for later.
            if (player == null) return;
            SkillUnlockLogic.applyClientUnlockTags(player, pkt.unlockTags);
        });
        context.setPacketHandled(true);
    }
}
