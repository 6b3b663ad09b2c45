/*
 * Tells the client to call DomainWhiteCurtainRenderer.elevateAboveWorld. The packet has no fields,
 * so its arrival is the whole message.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.renderer.DomainWhiteCurtainRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Déclenche l'élévation du rideau du domaine au-dessus du monde sur le client.
 */
public class SyncDomainWhiteCurtainElevateS2CPacket {

    /**
     * Writes nothing, so decode reads nothing and only builds a fresh instance through the default
     * constructor.
     */
    public static void encode(SyncDomainWhiteCurtainElevateS2CPacket packet, FriendlyByteBuf buffer) {
        // Aucune donnée à écrire.
    }

    public static SyncDomainWhiteCurtainElevateS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncDomainWhiteCurtainElevateS2CPacket();
    }

    public static void handle(SyncDomainWhiteCurtainElevateS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The method reference is queued, so the renderer runs on the main thread and not on the
        // network thread.
        context.enqueueWork(DomainWhiteCurtainRenderer::elevateAboveWorld);
        context.setPacketHandled(true);
    }
}
