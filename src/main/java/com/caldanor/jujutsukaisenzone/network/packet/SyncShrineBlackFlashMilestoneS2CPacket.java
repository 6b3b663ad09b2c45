/*
 * Syncs a count for the shrine black flash milestone to the client and stores it with
 * PlayerShrineBlackFlashMilestoneData.applyClientCount. The int is the only payload. handle looks
 * up the player inside the queued work and does nothing if there is none.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerShrineBlackFlashMilestoneData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public final class SyncShrineBlackFlashMilestoneS2CPacket {
    /**
     * Passed through unchanged with no bounds check, so a zero or negative value reaches
     * applyClientCount as it is.
     */
    private final int count;

    public SyncShrineBlackFlashMilestoneS2CPacket(int count) {
        this.count = count;
    }

    public static void encode(SyncShrineBlackFlashMilestoneS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.count);
    }

    public static SyncShrineBlackFlashMilestoneS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncShrineBlackFlashMilestoneS2CPacket(buffer.m_130242_());
    }

    public static void handle(SyncShrineBlackFlashMilestoneS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;

            if (player == null) {
                return;
            }

            PlayerShrineBlackFlashMilestoneData.applyClientCount(player, packet.count);
        });

        context.setPacketHandled(true);
    }
}
