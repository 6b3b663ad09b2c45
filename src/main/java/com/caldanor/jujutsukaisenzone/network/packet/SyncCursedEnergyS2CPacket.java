/*
 * Sends a current and a max cursed energy value to the client. There, handle applies both through
 * PlayerCursedEnergyData.setMaxAndCurrent on the main thread.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class SyncCursedEnergyS2CPacket {
    private final int current;
    private final int max;

    public SyncCursedEnergyS2CPacket(int current, int max) {
        this.current = current;
        this.max = max;
    }

    public static void encode(SyncCursedEnergyS2CPacket packet, FriendlyByteBuf buffer) {
        // decode reads the values in this order, so current must stay ahead of max here.
        buffer.writeInt(packet.current);
        buffer.writeInt(packet.max);
    }

    public static SyncCursedEnergyS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncCursedEnergyS2CPacket(buffer.readInt(), buffer.readInt());
    }

    public static void handle(SyncCursedEnergyS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;
            if (player == null) {
                return;
            }
            // The setter takes max before current, the reverse of the constructor, so swapping the
            // arguments here would exchange the two values.
            PlayerCursedEnergyData.setMaxAndCurrent(player, packet.max, packet.current);
        });
        // This runs straight after the lambda is queued, before the lambda executes.
        context.setPacketHandled(true);
    }
}
