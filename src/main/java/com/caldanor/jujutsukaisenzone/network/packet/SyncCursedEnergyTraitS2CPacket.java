/*
 * Sends one cursed energy trait id string to the client, which stores it through
 * PlayerCursedEnergyTraitData.applyClientSnapshot once a player is present. The id is written by
 * m_130070_ and read back by m_130277_.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyTraitData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public final class SyncCursedEnergyTraitS2CPacket {
    private final String traitId;

    public SyncCursedEnergyTraitS2CPacket(String traitId) {
        // A null id becomes an empty string, so encode always has a non-null value to write.
        this.traitId = traitId == null ? "" : traitId;
    }

    public static void encode(SyncCursedEnergyTraitS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.traitId);
    }

    public static SyncCursedEnergyTraitS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncCursedEnergyTraitS2CPacket(buffer.m_130277_());
    }

    public static void handle(SyncCursedEnergyTraitS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;
            // When Minecraft.m_91087_().f_91074_ is null, the trait update is dropped.
            if (player == null) {
                return;
            }
            PlayerCursedEnergyTraitData.applyClientSnapshot(player, packet.traitId);
        });
        // The packet is marked handled at once, and the queued work runs later on the main thread.
        context.setPacketHandled(true);
    }
}
