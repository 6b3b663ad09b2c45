/*
 * Sends one technique id string from server to client. On the client's main thread it is stored on
 * the local player through PlayerTechniqueData and then passed to ClientSkillBarSyncHandler. Both
 * calls are skipped when no local player exists.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.ClientSkillBarSyncHandler;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

/**
 * Syncs the player's active technique to the client.
 */
public class SyncTechniqueS2CPacket {

    private final String techniqueId;

    public SyncTechniqueS2CPacket(String techniqueId) {
        this.techniqueId = techniqueId;
    }

    public static void encode(SyncTechniqueS2CPacket packet, FriendlyByteBuf buffer) {
        // The wire form is this single string, and decode reads back exactly one string.
        buffer.m_130070_(packet.techniqueId);
    }

    public static SyncTechniqueS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncTechniqueS2CPacket(buffer.m_130277_());
    }

    public static void handle(SyncTechniqueS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;
            if (player != null) {
                // The player data is updated before the skill bar handler is told about the id, so
                // this order places the handler after the stored change.
                PlayerTechniqueData.applyClientTechnique(player, packet.techniqueId);
                ClientSkillBarSyncHandler.onTechniqueSynced(packet.techniqueId);
            }
        });
        context.setPacketHandled(true);
    }
}
