/*
 * Tells the client whether the space warp effect is on and at what intensity. The two values are
 * written and read in the same order. The handler passes them unchanged to
 * SpaceWarpRenderer.setState on the main client thread via enqueueWork, and the intensity is not
 * clamped here.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.renderer.SpaceWarpRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncSpaceWarpS2CPacket {

    private final boolean enabled;
    private final float   intensity;

    public SyncSpaceWarpS2CPacket(boolean enabled, float intensity) {
        this.enabled   = enabled;
        this.intensity = intensity;
    }

    public static void encode(SyncSpaceWarpS2CPacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.enabled);
        buf.writeFloat(pkt.intensity);
    }

    public static SyncSpaceWarpS2CPacket decode(FriendlyByteBuf buf) {
        return new SyncSpaceWarpS2CPacket(buf.readBoolean(), buf.readFloat());
    }

    public static void handle(SyncSpaceWarpS2CPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> SpaceWarpRenderer.setState(pkt.enabled, pkt.intensity));
        context.setPacketHandled(true);
    }
}
