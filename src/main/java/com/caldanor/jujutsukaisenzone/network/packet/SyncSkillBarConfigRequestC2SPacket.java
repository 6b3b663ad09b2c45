/*
 * Lets a client ask the server for its stored skill bar for one technique. The handler first runs
 * PlayerSkillBarConfig.sanitizeSlots so stale entries are cleaned before they are read. It then
 * flattens the slot map into a nine-element array and sends it back through
 * ModNetwork.sendSkillBarConfigSync, the same call the config-change packet uses for its reply.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.PlayerSkillBarConfig;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SyncSkillBarConfigRequestC2SPacket {

    private final String techniqueId;

    public SyncSkillBarConfigRequestC2SPacket(String techniqueId) {
        this.techniqueId = techniqueId;
    }

    public static void encode(SyncSkillBarConfigRequestC2SPacket pkt, FriendlyByteBuf buf) {
        buf.m_130070_(pkt.techniqueId);
    }

    public static SyncSkillBarConfigRequestC2SPacket decode(FriendlyByteBuf buf) {
        return new SyncSkillBarConfigRequestC2SPacket(buf.m_130277_());
    }

    public static void handle(SyncSkillBarConfigRequestC2SPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Without a sending player there is no one to reply to, so the request is ignored.
            if (player == null) {
                return;
            }
            PlayerSkillBarConfig.sanitizeSlots(player, pkt.techniqueId);
            Map<Integer, String> config = PlayerSkillBarConfig.getAllSlots(player, pkt.techniqueId);
            String[] skillIds = new String[9];
            for (int i = 0; i < 9; i++) {
                // Slots are keyed 1 to 9, and a slot missing from the map is sent as an empty
                // string; if only slot 2 is set, the array holds it at index 1 and empty strings
                // elsewhere.
                skillIds[i] = config.getOrDefault(i + 1, "");
            }
            ModNetwork.sendSkillBarConfigSync(player, pkt.techniqueId, skillIds);
        });
        context.setPacketHandled(true);
    }
}
