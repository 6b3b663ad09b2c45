/*
 * Carries one world position from server to client, where LimitlessDomainGarbledTextRenderer
 * spawns a text burst at it; encode and decode use the same x, y, z order of doubles.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.renderer.LimitlessDomainGarbledTextRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Spawns a burst of garbled text fragments at a point inside the Limitless domain.
 */
public final class SyncLimitlessDomainGarbledBurstS2CPacket {
    /**
     * Immutable coordinates, set only by the constructor.
     */
    private final double x;
    private final double y;
    private final double z;

    public SyncLimitlessDomainGarbledBurstS2CPacket(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static void encode(SyncLimitlessDomainGarbledBurstS2CPacket packet, FriendlyByteBuf buffer) {
        // Three doubles, 24 bytes in all; decode reads them back in this same order.
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
    }

    public static SyncLimitlessDomainGarbledBurstS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncLimitlessDomainGarbledBurstS2CPacket(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    public static void handle(SyncLimitlessDomainGarbledBurstS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // Runs on the client thread from the stored coordinates alone.
            LimitlessDomainGarbledTextRenderer.spawnBurstAt(packet.x, packet.y, packet.z);
        });
        context.setPacketHandled(true);
    }
}
