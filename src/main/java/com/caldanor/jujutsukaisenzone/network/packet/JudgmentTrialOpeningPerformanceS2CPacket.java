/*
 * Server-to-client packet that carries a player position and yaw so the client can play the trial
 * opening camera there. Encode writes x, y and z as doubles followed by yaw as a float. Decode
 * rebuilds the Vec3 from the first three reads, relying on Java's left-to-right argument
 * evaluation to keep that order.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.JudgmentTrialOpeningCmdCamClient;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public class JudgmentTrialOpeningPerformanceS2CPacket {

    private final Vec3 playerPos;
    private final float playerYRot;

    public JudgmentTrialOpeningPerformanceS2CPacket(Vec3 playerPos, float playerYRot) {
        this.playerPos = playerPos;
        this.playerYRot = playerYRot;
    }

    public static void encode(JudgmentTrialOpeningPerformanceS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.playerPos.f_82479_);
        buf.writeDouble(msg.playerPos.f_82480_);
        buf.writeDouble(msg.playerPos.f_82481_);
        buf.writeFloat(msg.playerYRot);
    }

    public static JudgmentTrialOpeningPerformanceS2CPacket decode(FriendlyByteBuf buf) {
        return new JudgmentTrialOpeningPerformanceS2CPacket(
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.readFloat()
        );
    }

    public static void handle(JudgmentTrialOpeningPerformanceS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        final Vec3 pos = msg.playerPos;
        final float yaw = msg.playerYRot;
        // The camera call is queued and then passed again to the executor of Minecraft.m_91087_(),
        // so playOpeningCamera runs as a task of that executor.
        ctx.enqueueWork(() -> Minecraft.m_91087_().execute(() ->
                JudgmentTrialOpeningCmdCamClient.playOpeningCamera(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw)));
        ctx.setPacketHandled(true);
    }
}
