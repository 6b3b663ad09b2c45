/*
 * Starts the domain white curtain on the client by passing a single duration in ticks to
 * DomainWhiteCurtainRenderer.play on the main thread.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.renderer.DomainWhiteCurtainRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Déclenche l'animation du rideau blanc du domaine sur le client local.
 */
public class SyncDomainWhiteCurtainS2CPacket {

    private final int durationTicks;

    public SyncDomainWhiteCurtainS2CPacket(int durationTicks) {
        this.durationTicks = durationTicks;
    }

    public static void encode(SyncDomainWhiteCurtainS2CPacket packet, FriendlyByteBuf buffer) {
        // Written with m_130130_ and read back with the matching m_130242_ in decode, so both
        // sides must change together.
        buffer.m_130130_(packet.durationTicks);
    }

    public static SyncDomainWhiteCurtainS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncDomainWhiteCurtainS2CPacket(buffer.m_130242_());
    }

    public static void handle(SyncDomainWhiteCurtainS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // No player check happens here, and the renderer receives the duration exactly as sent.
        context.enqueueWork(() -> DomainWhiteCurtainRenderer.play(packet.durationTicks));
        context.setPacketHandled(true);
    }
}
