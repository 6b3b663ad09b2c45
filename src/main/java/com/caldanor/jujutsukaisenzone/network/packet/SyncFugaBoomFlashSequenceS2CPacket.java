/*
 * Triggers FugaBoomFlashClientEffects.playSequence on the client's main thread. The packet has no
 * fields, so its arrival alone starts the sequence.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.FugaBoomFlashClientEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class SyncFugaBoomFlashSequenceS2CPacket {

    public SyncFugaBoomFlashSequenceS2CPacket() {
    }

    /**
     * Nothing is written, which matches decode reading nothing.
     */
    public static void encode(SyncFugaBoomFlashSequenceS2CPacket packet, FriendlyByteBuf buffer) {
    }

    public static SyncFugaBoomFlashSequenceS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncFugaBoomFlashSequenceS2CPacket();
    }

    public static void handle(SyncFugaBoomFlashSequenceS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The method reference is queued, not run on the network thread.
        context.enqueueWork(FugaBoomFlashClientEffects::playSequence);
        context.setPacketHandled(true);
    }
}
