package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerDomainModeData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

/**
 * Synchronise l'état du mode de domaine depuis le serveur vers le client.
 */
public class SyncDomainModeS2CPacket {

    private final PlayerDomainModeData.Mode mode;

    public SyncDomainModeS2CPacket(PlayerDomainModeData.Mode mode) {
        // Null falls back to NORMAL so encode always has a constant to write. Decoded values pass
        // through the same rule.
        this.mode = mode == null ? PlayerDomainModeData.Mode.NORMAL : mode;
    }

    /**
     * Encode l'état de mode à envoyer au client.
     *
     * @param packet paquet source
     * @param buffer buffer réseau
     * @see #decode
     * @see #handle
     */
    public static void encode(SyncDomainModeS2CPacket packet, FriendlyByteBuf buffer) {
        // Encode and decode must use the matching pair of buffer calls. Server and client also
        // need the same Mode constants, or the decoded mode can differ from the one sent.
        buffer.m_130068_(packet.mode);
    }

    /**
     * Décode l'état de mode envoyé par le serveur.
     *
     * @param buffer buffer réseau source
     * @return paquet reconstruit depuis le buffer
     * @see #encode
     */
    public static SyncDomainModeS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncDomainModeS2CPacket(buffer.m_130066_(PlayerDomainModeData.Mode.class));
    }

    /**
     * Applique l'état de mode reçu sur le joueur local.
     *
     * @param packet paquet reçu
     * @param contextSupplier contexte réseau Forge
     */
    public static void handle(SyncDomainModeS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;
            if (player == null) {
                return;
            }
            PlayerDomainModeData.applyClientSnapshot(player, packet.mode);
        });
        context.setPacketHandled(true);
    }
}
