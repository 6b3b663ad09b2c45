/*
 * Sets the client's white overlay to a fixed enabled flag and alpha, sent as a boolean then a
 * float and applied on the main thread through WhiteOverlayLayerRenderer.setState. It carries no
 * timing, unlike the animation packet.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.renderer.WhiteOverlayLayerRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncWhiteOverlayS2CPacket {
    private final boolean enabled;
    private final float alpha;

    public SyncWhiteOverlayS2CPacket(boolean enabled, float alpha) {
        this.enabled = enabled;
        this.alpha = alpha;
    }

    public static void encode(SyncWhiteOverlayS2CPacket packet, FriendlyByteBuf buffer) {
        // Encode and decode must keep the boolean-then-float order.
        buffer.writeBoolean(packet.enabled);
        buffer.writeFloat(packet.alpha);
    }

    public static SyncWhiteOverlayS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncWhiteOverlayS2CPacket(buffer.readBoolean(), buffer.readFloat());
    }

    public static void handle(SyncWhiteOverlayS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Nothing checks for a local player here, so the state is applied regardless.
        context.enqueueWork(() -> WhiteOverlayLayerRenderer.setState(packet.enabled, packet.alpha));
        context.setPacketHandled(true);
    }
}
