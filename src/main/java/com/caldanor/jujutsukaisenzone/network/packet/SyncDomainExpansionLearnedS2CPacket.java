package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.gui.technique.TechniqueDevelopmentCanvasWidget;
import com.caldanor.jujutsukaisenzone.player.PlayerDomainExpansionData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

/**
 * Synchronise l'apprentissage du domaine depuis le serveur vers le client.
 */
public class SyncDomainExpansionLearnedS2CPacket {

    private final boolean learned;

    public SyncDomainExpansionLearnedS2CPacket(boolean learned) {
        this.learned = learned;
    }

    /**
     * Encode l'état d'apprentissage du domaine.
     *
     * @param packet le paquet à envoyer
     * @param buffer le buffer réseau
     */
    public static void encode(SyncDomainExpansionLearnedS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.learned);
    }

    /**
     * Décode un paquet d'état d'apprentissage du domaine.
     *
     * @param buffer le buffer réseau
     * @return le paquet décodé
     */
    public static SyncDomainExpansionLearnedS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncDomainExpansionLearnedS2CPacket(buffer.readBoolean());
    }

    /**
     * Applique l'état d'apprentissage sur le client concerné.
     *
     * @param packet le paquet reçu
     * @param contextSupplier le contexte réseau Forge
     */
    public static void handle(SyncDomainExpansionLearnedS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;
            // With no player, neither the stored state nor the canvas refresh happens.
            if (player != null) {
                // The flag is stored before the refresh, so a refresh that reads the player data
                // sees this packet's value.
                PlayerDomainExpansionData.applyClientLearned(player, packet.learned);

                // The canvas is refreshed whenever the received flag is true, even if it was
                // already true. A false sync updates the stored state but leaves an open canvas
                // untouched.
                if (packet.learned) {
                    TechniqueDevelopmentCanvasWidget.refreshIfOpen();
                }
            }
        });
        context.setPacketHandled(true);
    }
}
