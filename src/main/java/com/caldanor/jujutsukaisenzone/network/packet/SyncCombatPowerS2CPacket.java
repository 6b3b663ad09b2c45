/*
 * Carries two int combat power values from server to client and passes them to
 * PlayerCombatPowerData.applyClientSnapshot on the client's main thread. encode and decode must
 * keep the same field order, and handle drops the update when no player is available.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerCombatPowerData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class SyncCombatPowerS2CPacket {

    private final int physicalPower;
    private final int techniquePower;

    public SyncCombatPowerS2CPacket(int physicalPower, int techniquePower) {
        this.physicalPower = physicalPower;
        this.techniquePower = techniquePower;
    }

    public static void encode(SyncCombatPowerS2CPacket packet, FriendlyByteBuf buffer) {
        // Writes physicalPower first, then techniquePower, and decode reads them back in that
        // order.
        buffer.writeInt(packet.physicalPower);
        buffer.writeInt(packet.techniquePower);
    }

    public static SyncCombatPowerS2CPacket decode(FriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so the first readInt fills
        // physicalPower and the second fills techniquePower.
        return new SyncCombatPowerS2CPacket(buffer.readInt(), buffer.readInt());
    }

    public static void handle(SyncCombatPowerS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;
            // If Minecraft.m_91087_().f_91074_ is null, the snapshot is discarded and not retried.
            if (player == null) {
                return;
            }
            PlayerCombatPowerData.applyClientSnapshot(player, packet.physicalPower, packet.techniquePower);
        });
        context.setPacketHandled(true);
    }
}
