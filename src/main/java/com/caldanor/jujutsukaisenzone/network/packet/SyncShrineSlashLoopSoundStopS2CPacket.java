/*
 * Tells the client to stop the shrine domain slash loop sound for a caster given by UUID, through
 * ShrineDomainSlashLoopSoundController.stop. The UUID is the whole payload; it is written with
 * m_130077_ and read back with m_130259_.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.sounds.ShrineDomainSlashLoopSoundController;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncShrineSlashLoopSoundStopS2CPacket {
    /**
     * Not null-checked; encode hands it straight to the buffer.
     */
    private final UUID casterUuid;

    public SyncShrineSlashLoopSoundStopS2CPacket(UUID casterUuid) {
        this.casterUuid = casterUuid;
    }

    public static void encode(SyncShrineSlashLoopSoundStopS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.casterUuid);
    }

    public static SyncShrineSlashLoopSoundStopS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncShrineSlashLoopSoundStopS2CPacket(buffer.m_130259_());
    }

    public static void handle(SyncShrineSlashLoopSoundStopS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        // The stop runs on the main thread, and the only argument it gets is the caster UUID,
        // which mirrors the start packet's call.
        context.enqueueWork(() -> ShrineDomainSlashLoopSoundController.stop(packet.casterUuid));

        context.setPacketHandled(true);
    }
}
