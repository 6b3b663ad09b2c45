/*
 * Tells the client whether the barrier technique is learned and at what tier. The two values
 * travel as a boolean then an int and are applied to the local player through
 * PlayerBarrierTechniqueData.applyClientLearned.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerBarrierTechniqueData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

/** 服务端同步「结界术」是否习得及其等级 */
public class SyncBarrierTechniqueLearnedS2CPacket {

    private final boolean learned;
    /**
     * Written even when learned is false, so the client always receives both values together.
     */
    private final int tier;

    public SyncBarrierTechniqueLearnedS2CPacket(boolean learned, int tier) {
        this.learned = learned;
        this.tier    = tier;
    }

    public static void encode(SyncBarrierTechniqueLearnedS2CPacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.learned);
        buf.writeInt(pkt.tier);
    }

    public static SyncBarrierTechniqueLearnedS2CPacket decode(FriendlyByteBuf buf) {
        return new SyncBarrierTechniqueLearnedS2CPacket(buf.readBoolean(), buf.readInt());
    }

    public static void handle(SyncBarrierTechniqueLearnedS2CPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            Player player = mc.f_91074_;
            // If the client player is null the packet is discarded; it is not kept for later.
            if (player != null) {
                PlayerBarrierTechniqueData.applyClientLearned(player, pkt.learned, pkt.tier);
            }
        });
        ctx.setPacketHandled(true);
    }
}
