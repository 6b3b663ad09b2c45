/*
 * Carries a learned flag and a tier number for the seance technique and applies both to the
 * client's player through PlayerSeanceTechniqueData.applyClientLearned. encode writes the flag and
 * then the tier. decode reads them in that order, which works because Java evaluates constructor
 * arguments left to right.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerSeanceTechniqueData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class SyncSeanceTechniqueLearnedS2CPacket {

    private final boolean learned;
    private final int     tier;

    public SyncSeanceTechniqueLearnedS2CPacket(boolean learned, int tier) {
        this.learned = learned;
        this.tier    = tier;
    }

    public static void encode(SyncSeanceTechniqueLearnedS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.learned);
        buffer.m_130130_(packet.tier);
    }

    public static SyncSeanceTechniqueLearnedS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncSeanceTechniqueLearnedS2CPacket(buffer.readBoolean(), buffer.m_130242_());
    }

    public static void handle(
            SyncSeanceTechniqueLearnedS2CPacket packet,
            Supplier<NetworkEvent.Context> contextSupplier
    ) {
        NetworkEvent.Context context = contextSupplier.get();

        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;

            // Without a player the update is skipped; the tier is passed on as sent, with no range
            // check here.
            if (player != null) {
                PlayerSeanceTechniqueData.applyClientLearned(player, packet.learned, packet.tier);
            }
        });

        context.setPacketHandled(true);
    }
}
