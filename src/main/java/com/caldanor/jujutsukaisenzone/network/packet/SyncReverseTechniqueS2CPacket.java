/*
 * Sends whether the reverse technique is learned and writes that flag into
 * PlayerReverseTechniqueData for the client's player. The boolean is the whole payload. handle
 * reads the player inside the queued work, so the lookup happens on the main thread, not the
 * network thread.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerReverseTechniqueData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class SyncReverseTechniqueS2CPacket {

    private final boolean learned;

    public SyncReverseTechniqueS2CPacket(boolean learned) {
        this.learned = learned;
    }

    public static void encode(SyncReverseTechniqueS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.learned);
    }

    public static SyncReverseTechniqueS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncReverseTechniqueS2CPacket(buffer.readBoolean());
    }

    public static void handle(
            SyncReverseTechniqueS2CPacket packet,
            Supplier<NetworkEvent.Context> contextSupplier
    ) {
        NetworkEvent.Context context = contextSupplier.get();

        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;

            // With no player the flag is dropped here, not stored for a later retry.
            if (player == null) {
                return;
            }

            PlayerReverseTechniqueData.applyClientLearned(player, packet.learned);
        });

        context.setPacketHandled(true);
    }
}
