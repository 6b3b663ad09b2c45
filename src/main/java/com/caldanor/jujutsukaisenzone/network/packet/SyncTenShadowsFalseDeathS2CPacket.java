/*
 * Carries an entity UUID and a flag to the client, where ClientTenShadowsFalseDeathState.apply
 * records or removes the false-death mark for that UUID.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.ClientTenShadowsFalseDeathState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Marks an entity as falsely dead, or clears the mark, on every client tracking it.
 */
public final class SyncTenShadowsFalseDeathS2CPacket {
    private final UUID entityId;
    /**
     * True sets the mark; false clears it.
     */
    private final boolean active;

    public SyncTenShadowsFalseDeathS2CPacket(UUID entityId, boolean active) {
        this.entityId = entityId;
        this.active = active;
    }

    public static void encode(SyncTenShadowsFalseDeathS2CPacket packet, FriendlyByteBuf buffer) {
        // The UUID goes first and the flag second; decode reads them in the same order.
        buffer.m_130077_(packet.entityId);
        buffer.writeBoolean(packet.active);
    }

    public static SyncTenShadowsFalseDeathS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncTenShadowsFalseDeathS2CPacket(buffer.m_130259_(), buffer.readBoolean());
    }

    public static void handle(SyncTenShadowsFalseDeathS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // Applied by UUID, without any lookup of the entity or of the local player in this
            // handler.
            ClientTenShadowsFalseDeathState.apply(packet.entityId, packet.active);
        });
        context.setPacketHandled(true);
    }
}
