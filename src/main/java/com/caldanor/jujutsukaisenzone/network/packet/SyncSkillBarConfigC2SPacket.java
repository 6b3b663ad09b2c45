/*
 * Sends a client's edited skill bar for one technique to the server as a technique id plus exactly
 * nine skill ids. The server passes each slot through SkillUnlockLogic.sanitizeSkillBarSlot,
 * stores the result in PlayerSkillBarConfig, and replies through ModNetwork.sendSkillBarConfigSync
 * with the sanitized array. The client therefore ends up with what the server kept rather than
 * what it asked for.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.PlayerSkillBarConfig;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SyncSkillBarConfigC2SPacket {

    private final String techniqueId;
    private final String[] skillIds;

    public SyncSkillBarConfigC2SPacket(String techniqueId, String[] skillIds) {
        this.techniqueId = techniqueId;
        this.skillIds    = skillIds;
    }

    public static void encode(SyncSkillBarConfigC2SPacket pkt, FriendlyByteBuf buf) {
        buf.m_130070_(pkt.techniqueId);
        // The array must hold at least nine entries; the slot count is fixed at nine and never
        // written, so decode relies on the same constant.
        for (int i = 0; i < 9; i++) buf.m_130070_(pkt.skillIds[i]);
    }

    public static SyncSkillBarConfigC2SPacket decode(FriendlyByteBuf buf) {
        String tid = buf.m_130277_();
        String[] ids = new String[9];
        for (int i = 0; i < 9; i++) ids[i] = buf.m_130277_();
        return new SyncSkillBarConfigC2SPacket(tid, ids);
    }

    public static void handle(SyncSkillBarConfigC2SPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            String[] sanitized = new String[9];
            for (int i = 0; i < 9; i++) {
                // Array index i maps to 1-based slot i + 1, so skillIds[0] is stored as slot 1 and
                // skillIds[8] as slot 9.
                sanitized[i] = SkillUnlockLogic.sanitizeSkillBarSlot(player, pkt.techniqueId, pkt.skillIds[i]);
                PlayerSkillBarConfig.setSkillId(player, pkt.techniqueId, i + 1, sanitized[i]);
            }
            ModNetwork.sendSkillBarConfigSync(player, pkt.techniqueId, sanitized);
        });
        context.setPacketHandled(true);
    }
}
