/*
 * Asks the client to start the domain ambient sound tied to a caster at a position. The caster
 * UUID goes first via m_130077_ and is read back with m_130259_, followed by x, y and z as
 * doubles. handle passes all four values to LimitlessDomainAmbientSoundController.start through
 * enqueueWork.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.sounds.LimitlessDomainAmbientSoundController;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** 向客户端播放施法者对应的领域环境音。 */
public class SyncLimitlessDomainAmbientSoundStartS2CPacket {
    /**
     * The matching stop packet carries only this UUID, so it is the one value that links a start
     * to its stop.
     */
    private final UUID casterUuid;
    private final double x;
    private final double y;
    private final double z;

    public SyncLimitlessDomainAmbientSoundStartS2CPacket(UUID casterUuid, double x, double y, double z) {
        this.casterUuid = casterUuid;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static void encode(SyncLimitlessDomainAmbientSoundStartS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.casterUuid);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
    }

    public static SyncLimitlessDomainAmbientSoundStartS2CPacket decode(FriendlyByteBuf buf) {
        // The body is the UUID followed by 24 bytes of coordinates, decoded left to right into the
        // constructor.
        return new SyncLimitlessDomainAmbientSoundStartS2CPacket(buf.m_130259_(), buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(SyncLimitlessDomainAmbientSoundStartS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> LimitlessDomainAmbientSoundController.start(msg.casterUuid, msg.x, msg.y, msg.z));
        context.setPacketHandled(true);
    }
}
