/*
 * Server-to-client packet that tells the client where the judge stands and which way it faces, so
 * the judge-face camera can play. The position goes as three doubles and the yaw as one float, and
 * decode reads them back in the same x, y, z, yaw order.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.JudgmentJudgeAngryCmdCamClient;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public final class JudgmentJudgeAngryPerformanceS2CPacket {

    private final Vec3 judgePos;
    private final float judgeYRot;

    public JudgmentJudgeAngryPerformanceS2CPacket(Vec3 judgePos, float judgeYRot) {
        this.judgePos = judgePos;
        this.judgeYRot = judgeYRot;
    }

    public static void encode(JudgmentJudgeAngryPerformanceS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.judgePos.f_82479_);
        buf.writeDouble(msg.judgePos.f_82480_);
        buf.writeDouble(msg.judgePos.f_82481_);
        buf.writeFloat(msg.judgeYRot);
    }

    public static JudgmentJudgeAngryPerformanceS2CPacket decode(FriendlyByteBuf buf) {
        return new JudgmentJudgeAngryPerformanceS2CPacket(
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.readFloat()
        );
    }

    public static void handle(JudgmentJudgeAngryPerformanceS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        final Vec3 pos = msg.judgePos;
        final float yaw = msg.judgeYRot;
        // The call is queued and then passed once more to the executor from Minecraft.m_91087_(),
        // so playJudgeFaceCamera runs through that executor rather than straight from the network
        // context.
        ctx.enqueueWork(() -> Minecraft.m_91087_().execute(() ->
                JudgmentJudgeAngryCmdCamClient.playJudgeFaceCamera(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw)));
        ctx.setPacketHandled(true);
    }
}
