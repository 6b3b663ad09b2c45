/*
 * Carries three values from server to client: learned, tier and active. They go out and come back
 * as boolean, tier, boolean in that order, and the tier is passed through without clamping. The
 * handler applies them through PlayerStrengthenTechniqueData.applyClientState only when the local
 * player exists. Otherwise the packet is still marked handled and its values are discarded.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerStrengthenTechniqueData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class SyncStrengthenTechniqueLearnedS2CPacket {

    private final boolean learned;
    private final int tier;
    private final boolean active;

    public SyncStrengthenTechniqueLearnedS2CPacket(boolean learned, int tier, boolean active) {
        this.learned = learned;
        this.tier = tier;
        this.active = active;
    }

    public static void encode(SyncStrengthenTechniqueLearnedS2CPacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.learned);
        buf.m_130130_(pkt.tier);
        buf.writeBoolean(pkt.active);
    }

    public static SyncStrengthenTechniqueLearnedS2CPacket decode(FriendlyByteBuf buf) {
        return new SyncStrengthenTechniqueLearnedS2CPacket(buf.readBoolean(), buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(SyncStrengthenTechniqueLearnedS2CPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;
            if (player != null) {
                PlayerStrengthenTechniqueData.applyClientState(player, pkt.learned, pkt.tier, pkt.active);
            }
        });
        context.setPacketHandled(true);
    }
}
