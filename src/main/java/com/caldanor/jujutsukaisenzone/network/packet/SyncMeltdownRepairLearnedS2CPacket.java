/*
 * Sends one boolean learned flag to the client, written with writeBoolean and read with
 * readBoolean. handle takes the player from f_91074_ on the object returned by
 * Minecraft.m_91087_() and, if there is one, stores the flag through
 * PlayerMeltdownRepairData.applyClientLearned.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerMeltdownRepairData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: 同步熔断修复解锁标记。
 */
public class SyncMeltdownRepairLearnedS2CPacket {

    private final boolean learned;

    public SyncMeltdownRepairLearnedS2CPacket(boolean learned) {
        this.learned = learned;
    }

    public static void encode(SyncMeltdownRepairLearnedS2CPacket message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.learned);
    }

    public static SyncMeltdownRepairLearnedS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncMeltdownRepairLearnedS2CPacket(buffer.readBoolean());
    }

    public static void handle(SyncMeltdownRepairLearnedS2CPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;
            // If there is no local player when the queued work runs, the flag is dropped; nothing
            // here retries it.
            if (player != null) {
                PlayerMeltdownRepairData.applyClientLearned(player, message.learned);
            }
        });
        context.setPacketHandled(true);
    }
}
