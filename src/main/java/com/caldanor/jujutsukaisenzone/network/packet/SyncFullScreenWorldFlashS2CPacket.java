package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.renderer.FullScreenWorldFlashRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Déclenche l'effet de flash plein écran sur le client local.
 */
public class SyncFullScreenWorldFlashS2CPacket {

    private final int totalTicks;
    private final int fadeInTicks;
    private final int fadeOutTicks;
    private final float peakAlpha;

    /**
     * The three tick counts and the peak alpha are forwarded as received. Nothing here checks that
     * the two fades fit inside totalTicks or that the alpha stays within any range.
     */
    public SyncFullScreenWorldFlashS2CPacket(int totalTicks, int fadeInTicks, int fadeOutTicks, float peakAlpha) {
        this.totalTicks = totalTicks;
        this.fadeInTicks = fadeInTicks;
        this.fadeOutTicks = fadeOutTicks;
        this.peakAlpha = peakAlpha;
    }

    /**
     * Écrit les paramètres d'animation dans le buffer réseau.
     *
     * @param packet paquet source
     * @param buffer buffer réseau cible
     * @see #decode(FriendlyByteBuf)
     * @see #handle(SyncFullScreenWorldFlashS2CPacket, Supplier)
     */
    public static void encode(SyncFullScreenWorldFlashS2CPacket packet, FriendlyByteBuf buffer) {
        // Three ints in the order total, fade-in, fade-out, then the float alpha. Decode passes
        // them to the constructor in that same order, so all three int fields must keep their
        // positions together.
        buffer.writeInt(packet.totalTicks);
        buffer.writeInt(packet.fadeInTicks);
        buffer.writeInt(packet.fadeOutTicks);
        buffer.writeFloat(packet.peakAlpha);
    }

    /**
     * Reconstruit le paquet depuis son buffer réseau.
     *
     * @param buffer buffer réseau source
     * @return paquet décodé
     * @see #encode(SyncFullScreenWorldFlashS2CPacket, FriendlyByteBuf)
     */
    public static SyncFullScreenWorldFlashS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncFullScreenWorldFlashS2CPacket(buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readFloat());
    }

    /**
     * Lance l'animation de flash sur le thread principal du client.
     *
     * @param packet paquet reçu
     * @param contextSupplier contexte réseau Forge
     * @see FullScreenWorldFlashRenderer
     */
    public static void handle(SyncFullScreenWorldFlashS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The animation starts on the client main thread, not on the network thread that called
        // handle.
        context.enqueueWork(() -> FullScreenWorldFlashRenderer.playFadeAnimation(
                packet.totalTicks,
                packet.fadeInTicks,
                packet.fadeOutTicks,
                packet.peakAlpha
        ));
        context.setPacketHandled(true);
    }
}
