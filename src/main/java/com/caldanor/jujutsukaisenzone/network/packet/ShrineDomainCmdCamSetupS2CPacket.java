/*
 * Carries the camera path setup from server to client: the position and yaw are sent as three
 * doubles and a float, rebuilt into a Vec3 on decode, and handed to the client camera controller
 * on the main thread together with chat suppression.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.ShrineDomainChatHudSuppressor;
import com.caldanor.jujutsukaisenzone.client.ShrineDomainCmdCamClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client：按玩家位置与朝向应用神殿领域镜头路径。
 *
 * <p>开始镜头时同时启动聊天抑制。</p>
 */
public class ShrineDomainCmdCamSetupS2CPacket {
    /**
     * Position the camera path is laid out from; its three components go on the wire in the same
     * order that decode reads them back.
     */
    private final Vec3 playerPos;
    private final float playerYRot;

    public ShrineDomainCmdCamSetupS2CPacket(Vec3 playerPos, float playerYRot) {
        this.playerPos = playerPos;
        this.playerYRot = playerYRot;
    }

    public static void encode(ShrineDomainCmdCamSetupS2CPacket pkt, FriendlyByteBuf buf) {
        buf.writeDouble(pkt.playerPos.f_82479_);
        buf.writeDouble(pkt.playerPos.f_82480_);
        buf.writeDouble(pkt.playerPos.f_82481_);
        buf.writeFloat(pkt.playerYRot);
    }

    public static ShrineDomainCmdCamSetupS2CPacket decode(FriendlyByteBuf buf) {
        double x = buf.readDouble();
        double y = buf.readDouble();
        double z = buf.readDouble();
        float yRot = buf.readFloat();
        return new ShrineDomainCmdCamSetupS2CPacket(new Vec3(x, y, z), yRot);
    }

    public static void handle(ShrineDomainCmdCamSetupS2CPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        Vec3 pos = pkt.playerPos;
        float yRot = pkt.playerYRot;
        // Chat hiding starts before the path is applied, so both take effect within the same
        // queued task.
        ctx.enqueueWork(() -> {
            // 镜头期间不显示聊天
            ShrineDomainChatHudSuppressor.startHideForShrineDomainComplete();
            ShrineDomainCmdCamClient.applyCameraPathSetup(pos.f_82479_, pos.f_82480_, pos.f_82481_, yRot);
        });
        ctx.setPacketHandled(true);
    }
}
