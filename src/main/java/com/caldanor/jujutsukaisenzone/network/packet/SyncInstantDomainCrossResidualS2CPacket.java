/*
 * Tells the client to play InstantDomainCrossResidualRenderer at a world position for a number of
 * ticks, with a number of revolutions and a texture folder. The position goes as three doubles,
 * then the duration via m_130130_, the revolutions as a float and the folder via m_130085_. decode
 * reads them in the same order, using m_130242_ and m_130281_ for the paired fields, so any added
 * field must go at the same place in both methods.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.renderer.InstantDomainCrossResidualRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C：在指定位置播放 INSTANT 领域的残像环；{@link #revolutions} 为残像环在持续时间内的转数。
 */
public class SyncInstantDomainCrossResidualS2CPacket {

    private final double x;
    private final double y;
    private final double z;
    private final int durationTicks;
    private final float revolutions;
    private final ResourceLocation textureFolder;

    public SyncInstantDomainCrossResidualS2CPacket(double x, double y, double z,
                                                    int durationTicks, float revolutions,
                                                    ResourceLocation textureFolder) {
        // Values are stored unchanged; duration and revolutions are not clamped here, so the
        // renderer gets exactly what the server sent.
        this.x = x;
        this.y = y;
        this.z = z;
        this.durationTicks = durationTicks;
        this.revolutions = revolutions;
        this.textureFolder = textureFolder;
    }

    public static void encode(SyncInstantDomainCrossResidualS2CPacket message, FriendlyByteBuf buffer) {
        buffer.writeDouble(message.x);
        buffer.writeDouble(message.y);
        buffer.writeDouble(message.z);
        buffer.m_130130_(message.durationTicks);
        buffer.writeFloat(message.revolutions);
        buffer.m_130085_(message.textureFolder);
    }

    /**
     * Java evaluates constructor arguments left to right, so the three readDouble calls fill x, y
     * and z in that order, matching encode.
     */
    public static SyncInstantDomainCrossResidualS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncInstantDomainCrossResidualS2CPacket(
                buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                buffer.m_130242_(), buffer.readFloat(), buffer.m_130281_());
    }

    public static void handle(SyncInstantDomainCrossResidualS2CPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Playback goes through enqueueWork, so the renderer is called on the thread the context
        // supplies for work, not on the packet-decoding thread.
        context.enqueueWork(() -> InstantDomainCrossResidualRenderer.play(
                message.x, message.y, message.z,
                message.durationTicks, message.revolutions, message.textureFolder));
        context.setPacketHandled(true);
    }
}
