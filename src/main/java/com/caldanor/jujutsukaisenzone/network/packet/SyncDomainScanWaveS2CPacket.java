/*
 * Carries the parameters of one domain scan wave from server to client: the caster UUID, the
 * centre coordinates, a duration and a peak radius. handle passes them unchanged to
 * DomainScanWaveRenderer.play on the main thread. Unlike the player data packets, handle does not
 * look up a player first. encode and decode must keep the same six-field order.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.renderer.DomainScanWaveRenderer;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Synchronise le déclenchement d'une vague de scan du domaine vers les clients.
 */
public class SyncDomainScanWaveS2CPacket {

    /**
     * Written through m_130077_ and read back through m_130259_.
     */
    private final UUID casterUuid;
    private final double centerX;
    private final double centerY;
    private final double centerZ;
    /**
     * Uses the m_130130_ and m_130242_ pair rather than writeInt and readInt, so both sides must
     * change together.
     */
    private final int totalTicks;
    private final float peakRadius;

    public SyncDomainScanWaveS2CPacket(UUID casterUuid, double centerX, double centerY, double centerZ, int totalTicks, float peakRadius) {
        this.casterUuid = casterUuid;
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerZ = centerZ;
        this.totalTicks = totalTicks;
        this.peakRadius = peakRadius;
    }

    public static void encode(SyncDomainScanWaveS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.casterUuid);
        buffer.writeDouble(packet.centerX);
        buffer.writeDouble(packet.centerY);
        buffer.writeDouble(packet.centerZ);
        buffer.m_130130_(packet.totalTicks);
        buffer.writeFloat(packet.peakRadius);
    }

    public static SyncDomainScanWaveS2CPacket decode(FriendlyByteBuf buffer) {
        // Arguments are read left to right in the order encode wrote them: UUID, X, Y, Z, ticks,
        // radius. Reordering either side misaligns every later field.
        return new SyncDomainScanWaveS2CPacket(
                buffer.m_130259_(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.m_130242_(),
                buffer.readFloat()
        );
    }

    public static void handle(SyncDomainScanWaveS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DomainScanWaveRenderer.play(
                packet.casterUuid,
                packet.centerX,
                packet.centerY,
                packet.centerZ,
                packet.totalTicks,
                packet.peakRadius
        ));
        context.setPacketHandled(true);
    }
}
