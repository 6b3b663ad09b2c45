/*
 * Sends skill level tags from the server to the client as a count followed by tag and level pairs.
 * Levels are clamped to at least 1 on both write and read, so a stored 0 or -3 arrives as 1. On
 * the client the map is handed to SkillUnlockLogic.applyClientLevelTags for the local player.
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

public final class SyncSkillLevelsS2CPacket {

    private final Map<String, Integer> levelTags;

    public SyncSkillLevelsS2CPacket(Map<String, Integer> levelTags) {
        // Map.copyOf gives an unmodifiable snapshot and throws on null keys or values. Its
        // iteration order, which encode follows, is unspecified, so the order read into the
        // LinkedHashMap need not match the sender's insertion order.
        this.levelTags = Map.copyOf(levelTags);
    }

    public static void encode(SyncSkillLevelsS2CPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.levelTags.size());
        for (Map.Entry<String, Integer> e : pkt.levelTags.entrySet()) {
            buf.m_130070_(e.getKey());
            buf.m_130130_(Math.max(1, e.getValue()));
        }
    }

    public static SyncSkillLevelsS2CPacket decode(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        Map<String, Integer> map = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            String tag   = buf.m_130277_();
            int    level = Math.max(1, buf.m_130242_());
            map.put(tag, level);
        }
        return new SyncSkillLevelsS2CPacket(map);
    }

    public static void handle(SyncSkillLevelsS2CPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;
            if (player == null) return;
            SkillUnlockLogic.applyClientLevelTags(player, pkt.levelTags);
        });
        context.setPacketHandled(true);
    }
}
