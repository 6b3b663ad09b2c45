/*
 * Sends one player's mimicry state, keyed by UUID, with an active flag and a character id. On the
 * client each packet updates MimicryClientState for that UUID. Only when the UUID matches the
 * local player does handle also write the active flag into PlayerMimicryData; the character id
 * reaches the shared state but not the local player's data.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.MimicryClientState;
import com.caldanor.jujutsukaisenzone.player.PlayerMimicryData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class SyncMimicryS2CPacket {
    private final UUID playerUuid;
    private final boolean active;
    private final String characterId;

    public SyncMimicryS2CPacket(UUID playerUuid, boolean active, String characterId) {
        this.playerUuid = playerUuid;
        this.active = active;
        // A null character id becomes an empty string before encoding; the UUID gets no such
        // default.
        this.characterId = characterId != null ? characterId : "";
    }

    public static void encode(SyncMimicryS2CPacket message, FriendlyByteBuf buffer) {
        buffer.m_130077_(message.playerUuid);
        buffer.writeBoolean(message.active);
        buffer.m_130070_(message.characterId);
    }

    public static SyncMimicryS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncMimicryS2CPacket(buffer.m_130259_(), buffer.readBoolean(), buffer.m_130277_());
    }

    public static void handle(SyncMimicryS2CPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // This runs for every player, not just the local one, so the client tracks other
            // players' mimicry states too.
            MimicryClientState.apply(message.playerUuid, message.active, message.characterId);
            Player self = Minecraft.m_91087_().f_91074_;
            // Compares m_20148_ of the local player with the packet UUID; a packet about another
            // player updates only MimicryClientState and leaves self untouched.
            if (self != null && self.m_20148_().equals(message.playerUuid)) {
                PlayerMimicryData.applyClientActive(self, message.active);
            }
        });
        context.setPacketHandled(true);
    }
}
