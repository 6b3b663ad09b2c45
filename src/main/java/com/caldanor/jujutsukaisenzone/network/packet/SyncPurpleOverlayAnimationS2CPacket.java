/*
 * Carries no payload; receiving it is the whole signal, and handle queues
 * RemoteMurasakiPurpleFlashClientEffects.playSequence on the client thread.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.RemoteMurasakiPurpleFlashClientEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Envia um gatilho pontual ao cliente para iniciar a sequencia de overlays roxos.
 */
public class SyncPurpleOverlayAnimationS2CPacket {

    public SyncPurpleOverlayAnimationS2CPacket() {
    }

    /**
     * Nothing is written, so decode reads nothing and just builds a new instance; adding a field
     * means changing both methods together.
     */
    public static void encode(SyncPurpleOverlayAnimationS2CPacket msg, FriendlyByteBuf buf) {
    }

    public static SyncPurpleOverlayAnimationS2CPacket decode(FriendlyByteBuf buf) {
        return new SyncPurpleOverlayAnimationS2CPacket();
    }

    public static void handle(SyncPurpleOverlayAnimationS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(RemoteMurasakiPurpleFlashClientEffects::playSequence);
        context.setPacketHandled(true);
    }
}
