/*
 * Switches a client-side cubemap renderer on at a world position with a radius and texture folder,
 * or switches it off. Fields are written and read in one fixed order: active flag, three
 * coordinates as doubles, radius as an int, then the resource location. handle runs on the client
 * thread. When active is true it calls OpenDomainCubemapRenderer.activate with the five values,
 * and otherwise it calls deactivate.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.renderer.OpenDomainCubemapRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

public class SyncOpenDomainCubemapS2CPacket {

    /**
     * When false, handle looks only at this flag; position, radius and folder are still sent and
     * decoded but ignored.
     */
    private final boolean          active;
    private final double           x;
    private final double           y;
    private final double           z;
    private final int              radius;
    private final ResourceLocation textureFolder;

    public SyncOpenDomainCubemapS2CPacket(boolean active,
                                           double x, double y, double z,
                                           int radius,
                                           ResourceLocation textureFolder) {
        this.active        = active;
        this.x             = x;
        this.y             = y;
        this.z             = z;
        this.radius        = radius;
        this.textureFolder = textureFolder;
    }

    public static void encode(SyncOpenDomainCubemapS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        // The int radius is passed through without a range check here.
        buf.m_130130_(msg.radius);
        // The folder is written even for an inactive packet, so the layout is the same in both
        // states and decode needs no branch.
        buf.m_130085_(msg.textureFolder);
    }

    public static SyncOpenDomainCubemapS2CPacket decode(FriendlyByteBuf buf) {
        return new SyncOpenDomainCubemapS2CPacket(
                buf.readBoolean(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.m_130242_(),
                buf.m_130281_());
    }

    public static void handle(SyncOpenDomainCubemapS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (msg.active) {
                OpenDomainCubemapRenderer.activate(msg.x, msg.y, msg.z, msg.radius, msg.textureFolder);
            } else {
                OpenDomainCubemapRenderer.deactivate();
            }
        });
        context.setPacketHandled(true);
    }
}
