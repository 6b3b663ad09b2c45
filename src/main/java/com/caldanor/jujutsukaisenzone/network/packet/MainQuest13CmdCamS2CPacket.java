/*
 * Sends one of two camera setups for the 1_3 shot from server to client in a single packet shape,
 * with faceCloseup choosing which. The shared a and b fields change meaning by mode. Back view
 * fills a with the player position and b with the horizontal position of the second point. The
 * close-up fills a with that point's full position plus a yaw and leaves b at zero. handle reads
 * the flag on the client thread and calls the matching client setup.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.MainQuest13CmdCamClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * 主线 1_3 镜头：backView 为玩家后方视角，faceCloseup 为五条面部近景。
 */
public class MainQuest13CmdCamS2CPacket {

    /**
     * True routes to setupFaceCloseup and false to setupBackView; it also decides how the a, b and
     * yaw fields are read.
     */
    private final boolean faceCloseup;
    private final double aX;
    private final double aY;
    private final double aZ;
    /**
     * bX and bZ only matter in back view; the close-up sets them to 0.0 and handle does not pass
     * them on in that mode.
     */
    private final double bX;
    private final double bZ;
    /**
     * Only read in close-up mode; backView always writes 0.0F here.
     */
    private final float yaw;

    public MainQuest13CmdCamS2CPacket(
            boolean faceCloseup,
            double aX,
            double aY,
            double aZ,
            double bX,
            double bZ,
            float yaw) {
        this.faceCloseup = faceCloseup;
        this.aX = aX;
        this.aY = aY;
        this.aZ = aZ;
        this.bX = bX;
        this.bZ = bZ;
        this.yaw = yaw;
    }

    public static MainQuest13CmdCamS2CPacket backView(double plX, double plY, double plZ, double gjX, double gjZ) {
        return new MainQuest13CmdCamS2CPacket(false, plX, plY, plZ, gjX, gjZ, 0.0F);
    }

    public static MainQuest13CmdCamS2CPacket faceCloseup(double gjX, double gjY, double gjZ, float yaw) {
        return new MainQuest13CmdCamS2CPacket(true, gjX, gjY, gjZ, 0.0, 0.0, yaw);
    }

    /**
     * Wire layout is the flag (1 byte), five doubles (40 bytes) and a float (4 bytes), 45 bytes in
     * all; decode reads in exactly this order.
     */
    public static void encode(MainQuest13CmdCamS2CPacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.faceCloseup);
        buf.writeDouble(pkt.aX);
        buf.writeDouble(pkt.aY);
        buf.writeDouble(pkt.aZ);
        buf.writeDouble(pkt.bX);
        buf.writeDouble(pkt.bZ);
        buf.writeFloat(pkt.yaw);
    }

    public static MainQuest13CmdCamS2CPacket decode(FriendlyByteBuf buf) {
        return new MainQuest13CmdCamS2CPacket(
                buf.readBoolean(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readFloat());
    }

    public static void handle(MainQuest13CmdCamS2CPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (pkt.faceCloseup) {
                MainQuest13CmdCamClient.setupFaceCloseup(pkt.aX, pkt.aY, pkt.aZ, pkt.yaw);
            } else {
                MainQuest13CmdCamClient.setupBackView(pkt.aX, pkt.aY, pkt.aZ, pkt.bX, pkt.bZ);
            }
        });
        context.setPacketHandled(true);
    }
}
