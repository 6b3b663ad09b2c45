/*
 * Triggers ExecutionersSwordActivationClientEffects.play on the client. The packet carries no
 * data, so receiving it is the whole signal.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.ExecutionersSwordActivationClientEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Déclenche les effets d'activation de l'Épée du Bourreau sur le client.
 */
public final class SyncExecutionersSwordActivationS2CPacket {

    public SyncExecutionersSwordActivationS2CPacket() {
    }

    /**
     * The body is empty and decode reads nothing in return, so adding a field means changing both
     * methods.
     */
    public static void encode(SyncExecutionersSwordActivationS2CPacket packet, FriendlyByteBuf buffer) {
    }

    public static SyncExecutionersSwordActivationS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncExecutionersSwordActivationS2CPacket();
    }

    public static void handle(SyncExecutionersSwordActivationS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Queued so the effects run on the main thread and not on the network thread.
        context.enqueueWork(ExecutionersSwordActivationClientEffects::play);
        context.setPacketHandled(true);
    }
}
