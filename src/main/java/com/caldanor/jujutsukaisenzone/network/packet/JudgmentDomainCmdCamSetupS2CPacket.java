/*
 * Server-to-client packet that carries the center block of a judgment domain so the client can
 * schedule its camera performance there. The position is written and read as a single BlockPos by
 * m_130064_ and m_130135_. Scheduling runs on the work queue rather than on the network thread.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.JudgmentDomainCmdCamClient;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class JudgmentDomainCmdCamSetupS2CPacket {

    private final BlockPos domainCenter;

    public JudgmentDomainCmdCamSetupS2CPacket(BlockPos domainCenter) {
        this.domainCenter = domainCenter;
    }

    public static void encode(JudgmentDomainCmdCamSetupS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.domainCenter);
    }

    public static JudgmentDomainCmdCamSetupS2CPacket decode(FriendlyByteBuf buf) {
        return new JudgmentDomainCmdCamSetupS2CPacket(buf.m_130135_());
    }

    public static void handle(JudgmentDomainCmdCamSetupS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();

        // Captured into a local so the queued lambda holds just the position.
        final BlockPos center = msg.domainCenter;
        ctx.enqueueWork(() -> JudgmentDomainCmdCamClient.scheduleCameraPerformance(center));

        ctx.setPacketHandled(true);
    }
}
