/*
 * Counterpart of the start packet: it carries only the caster UUID, written with m_130077_ and
 * read with m_130259_, and handle queues LimitlessDomainAmbientSoundController.stop for that UUID.
 * No position is sent, so which sound stops depends only on the UUID.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.sounds.LimitlessDomainAmbientSoundController;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** 停止施法者对应的领域环境音。 */
public class SyncLimitlessDomainAmbientSoundStopS2CPacket {
    private final UUID casterUuid;

    public SyncLimitlessDomainAmbientSoundStopS2CPacket(UUID casterUuid) {
        this.casterUuid = casterUuid;
    }

    public static void encode(SyncLimitlessDomainAmbientSoundStopS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.casterUuid);
    }

    public static SyncLimitlessDomainAmbientSoundStopS2CPacket decode(FriendlyByteBuf buf) {
        return new SyncLimitlessDomainAmbientSoundStopS2CPacket(buf.m_130259_());
    }

    public static void handle(SyncLimitlessDomainAmbientSoundStopS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The stop runs through enqueueWork, the same path start uses, rather than directly on the
        // network thread.
        context.enqueueWork(() -> LimitlessDomainAmbientSoundController.stop(msg.casterUuid));
        context.setPacketHandled(true);
    }
}
