/*
 * Sends a single int experience value to the client, where
 * PlayerCursedGradeData.applySyncedExperience applies it on the main thread. Only the experience
 * number travels, and nothing else about the grade is sent.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerCursedGradeData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class SyncCursedGradeS2CPacket {
    private final int experience;

    public SyncCursedGradeS2CPacket(int experience) {
        this.experience = experience;
    }

    public static void encode(SyncCursedGradeS2CPacket packet, FriendlyByteBuf buffer) {
        // This is a fixed four-byte int, matched by readInt in decode.
        buffer.writeInt(packet.experience);
    }

    public static SyncCursedGradeS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncCursedGradeS2CPacket(buffer.readInt());
    }

    public static void handle(SyncCursedGradeS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;
            // Without a player, the synced experience is dropped.
            if (player == null) {
                return;
            }
            PlayerCursedGradeData.applySyncedExperience(player, packet.experience);
        });
        context.setPacketHandled(true);
    }
}
