/*
 * Turns the client look clamp on or off. An active packet passes its base yaw, base pitch and the
 * two half values unchanged to CgLookClampController.set; an inactive one calls clear, and its
 * four floats are still sent but ignored.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.CgLookClampController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * 同步视角钳制开关；由 {@link CgLookClampController} 在客户端驱动。
 */
public class SyncCgLookClampS2CPacket {

    private final boolean active;
    private final float baseYaw;
    private final float basePitch;
    private final float yawHalf;
    private final float pitchHalf;

    public SyncCgLookClampS2CPacket(boolean active, float baseYaw, float basePitch, float yawHalf, float pitchHalf) {
        this.active    = active;
        this.baseYaw   = baseYaw;
        this.basePitch = basePitch;
        this.yawHalf   = yawHalf;
        this.pitchHalf = pitchHalf;
    }

    /**
     * Ready-made off packet: active is false, so the controller never reads the zeros.
     */
    public static SyncCgLookClampS2CPacket clear() {
        return new SyncCgLookClampS2CPacket(false, 0f, 0f, 0f, 0f);
    }

    /**
     * All five fields are always written, so every packet is one boolean followed by four floats.
     */
    public static void encode(SyncCgLookClampS2CPacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.active);
        buf.writeFloat(pkt.baseYaw);
        buf.writeFloat(pkt.basePitch);
        buf.writeFloat(pkt.yawHalf);
        buf.writeFloat(pkt.pitchHalf);
    }

    public static SyncCgLookClampS2CPacket decode(FriendlyByteBuf buf) {
        return new SyncCgLookClampS2CPacket(
                buf.readBoolean(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat());
    }

    public static void handle(SyncCgLookClampS2CPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            // Only the active flag picks the branch; for example, active false with nonzero angles
            // still clears.
            if (pkt.active) {
                CgLookClampController.set(true, pkt.baseYaw, pkt.basePitch, pkt.yawHalf, pkt.pitchHalf);
            } else {
                CgLookClampController.clear();
            }
        });
        ctx.setPacketHandled(true);
    }
}
