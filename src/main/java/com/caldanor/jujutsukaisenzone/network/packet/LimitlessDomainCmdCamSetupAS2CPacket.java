/*
 * Server-to-client packet that sends a source position for the limitless domain camera path A
 * setup. On the client the handler first starts the chat HUD hide and then applies the camera path
 * at that position. Both steps run inside one queued task, so they happen together and in that
 * order.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.LimitlessDomainChatHudSuppressor;
import com.caldanor.jujutsukaisenzone.client.LimitlessDomainCmdCamClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public class LimitlessDomainCmdCamSetupAS2CPacket {

    private final Vec3 playerPos;

    public LimitlessDomainCmdCamSetupAS2CPacket(Vec3 playerPos) {
        this.playerPos = playerPos;
    }

    public static void encode(LimitlessDomainCmdCamSetupAS2CPacket msg, FriendlyByteBuf buf) {
        // Only the three coordinates travel, with no yaw; decode reads three doubles back in the
        // same x, y, z order.
        buf.writeDouble(msg.playerPos.f_82479_);
        buf.writeDouble(msg.playerPos.f_82480_);
        buf.writeDouble(msg.playerPos.f_82481_);
    }

    public static LimitlessDomainCmdCamSetupAS2CPacket decode(FriendlyByteBuf buf) {
        return new LimitlessDomainCmdCamSetupAS2CPacket(
                new Vec3(
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.readDouble()
                )
        );
    }

    public static void handle(LimitlessDomainCmdCamSetupAS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Captured before queuing so the task needs only the position.
        final Vec3 sourcePos = msg.playerPos;

        ctx.enqueueWork(() -> {
            LimitlessDomainChatHudSuppressor.startHideForLimitlessDomainComplete();
            LimitlessDomainCmdCamClient.applyCameraPathASetup(sourcePos.f_82479_, sourcePos.f_82480_, sourcePos.f_82481_);
        });
        ctx.setPacketHandled(true);
    }
}
