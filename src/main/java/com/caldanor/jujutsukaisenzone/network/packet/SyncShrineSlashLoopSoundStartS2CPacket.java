/*
 * Tells the client to start the shrine domain slash loop sound for a caster given by UUID, through
 * ShrineDomainSlashLoopSoundController.start. The UUID is the whole payload; it is written with
 * m_130077_ and read back with m_130259_.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.sounds.ShrineDomainSlashLoopSoundController;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncShrineSlashLoopSoundStartS2CPacket {
    /**
     * Not null-checked; encode hands it straight to the buffer.
     */
    private final UUID casterUuid;

    public SyncShrineSlashLoopSoundStartS2CPacket(UUID casterUuid) {
        this.casterUuid = casterUuid;
    }

    public static void encode(SyncShrineSlashLoopSoundStartS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.casterUuid);
    }

    public static SyncShrineSlashLoopSoundStartS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncShrineSlashLoopSoundStartS2CPacket(buffer.m_130259_());
    }

    public static void handle(SyncShrineSlashLoopSoundStartS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        // The start runs on the main thread, and the only argument it gets is the caster UUID; the
        // matching stop packet sends a caster UUID to stop in the same way.
        context.enqueueWork(() -> ShrineDomainSlashLoopSoundController.start(packet.casterUuid));

        context.setPacketHandled(true);
    }
}
