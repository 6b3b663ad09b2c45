/*
 * Delivers a technique's nine-slot skill bar from the server to the client. The wire layout
 * matches the client-to-server config packet: the technique id, then nine ids in slot order. On
 * the client the handler stores the array in ClientSkillBarCache before calling
 * SkillBarConfigScreen.onConfigSync, so the cache is already current when the screen reacts.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.ClientSkillBarCache;
import com.caldanor.jujutsukaisenzone.client.gui.SkillBarConfigScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

public class SyncSkillBarConfigS2CPacket {

    private final String techniqueId;
    private final String[] skillIds;

    public SyncSkillBarConfigS2CPacket(String techniqueId, String[] skillIds) {
        this.techniqueId = techniqueId;
        this.skillIds    = skillIds;
    }

    public static void encode(SyncSkillBarConfigS2CPacket pkt, FriendlyByteBuf buf) {
        buf.m_130070_(pkt.techniqueId);
        for (int i = 0; i < 9; i++) buf.m_130070_(pkt.skillIds[i]);
    }

    public static SyncSkillBarConfigS2CPacket decode(FriendlyByteBuf buf) {
        String tid = buf.m_130277_();
        String[] ids = new String[9];
        for (int i = 0; i < 9; i++) ids[i] = buf.m_130277_();
        return new SyncSkillBarConfigS2CPacket(tid, ids);
    }

    /**
     * OnlyIn(Dist.CLIENT) means this handler exists only in the client distribution.
     */
    @OnlyIn(Dist.CLIENT)
    public static void handle(SyncSkillBarConfigS2CPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ClientSkillBarCache.put(pkt.techniqueId, pkt.skillIds);
            SkillBarConfigScreen.onConfigSync(pkt.techniqueId, pkt.skillIds);
        });
        context.setPacketHandled(true);
    }
}
