/*
 * Carries the server's instructions for the cabin camera shot to the client in one of two forms: a
 * setup message with the player position, yaw and three look targets, or a bare start-playback
 * signal. The server builds it with setup or startPlayback. encode and decode write the fields in
 * one fixed order, with each vector as three doubles. handle queues the work on the client thread,
 * where every message first hides the chat HUD and then either configures or starts the client
 * camera. The playback message carries no positions of its own.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.MainQuest11CabinChatHudSuppressor;
import com.caldanor.jujutsukaisenzone.client.MainQuest11CabinCmdCamClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public class MainQuest11CabinCmdCamS2CPacket {
    private final Vec3 playerPos;
    private final float playerYRot;
    private final Vec3 lookCenter;
    private final Vec3 xiaoshiziLook;
    private final Vec3 kiroLook;
    /**
     * Selects the branch in handle; when true, none of the other fields are read on the client.
     */
    private final boolean startPlayback;

    public MainQuest11CabinCmdCamS2CPacket(
            Vec3 playerPos,
            float playerYRot,
            Vec3 lookCenter,
            Vec3 xiaoshiziLook,
            Vec3 kiroLook,
            boolean startPlayback
    ) {
        this.playerPos = playerPos;
        this.playerYRot = playerYRot;
        this.lookCenter = lookCenter;
        this.xiaoshiziLook = xiaoshiziLook;
        this.kiroLook = kiroLook;
        this.startPlayback = startPlayback;
    }

    public static MainQuest11CabinCmdCamS2CPacket setup(
            Vec3 playerPos,
            float playerYRot,
            Vec3 lookCenter,
            Vec3 xiaoshiziLook,
            Vec3 kiroLook
    ) {
        return new MainQuest11CabinCmdCamS2CPacket(playerPos, playerYRot, lookCenter, xiaoshiziLook, kiroLook, false);
    }

    /**
     * Builds the playback signal; handle never passes on its vectors and yaw, because the playback
     * branch calls the client with no arguments.
     */
    public static MainQuest11CabinCmdCamS2CPacket startPlayback() {
        return new MainQuest11CabinCmdCamS2CPacket(Vec3.f_82478_, 0.0F, Vec3.f_82478_, Vec3.f_82478_, Vec3.f_82478_, true);
    }

    /**
     * Field order here must match decode exactly: position, yaw, look centre, the two look
     * targets, then the flag. A vector takes 3 × 8 = 24 bytes, so a message is 4 × 24 + 4 + 1 =
     * 101 bytes.
     */
    public static void encode(MainQuest11CabinCmdCamS2CPacket pkt, FriendlyByteBuf buf) {
        writeVec(buf, pkt.playerPos);
        buf.writeFloat(pkt.playerYRot);
        writeVec(buf, pkt.lookCenter);
        writeVec(buf, pkt.xiaoshiziLook);
        writeVec(buf, pkt.kiroLook);
        buf.writeBoolean(pkt.startPlayback);
    }

    public static MainQuest11CabinCmdCamS2CPacket decode(FriendlyByteBuf buf) {
        Vec3 playerPos = readVec(buf);
        float playerYRot = buf.readFloat();
        Vec3 lookCenter = readVec(buf);
        Vec3 xiaoshiziLook = readVec(buf);
        Vec3 kiroLook = readVec(buf);
        boolean startPlayback = buf.readBoolean();
        return new MainQuest11CabinCmdCamS2CPacket(playerPos, playerYRot, lookCenter, xiaoshiziLook, kiroLook, startPlayback);
    }

    /**
     * Writes x, y, z in that order; readVec gets them back in the same order because Java
     * evaluates constructor arguments left to right.
     */
    private static void writeVec(FriendlyByteBuf buf, Vec3 v) {
        buf.writeDouble(v.f_82479_);
        buf.writeDouble(v.f_82480_);
        buf.writeDouble(v.f_82481_);
    }

    private static Vec3 readVec(FriendlyByteBuf buf) {
        return new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(MainQuest11CabinCmdCamS2CPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        Vec3 playerPos = pkt.playerPos;
        float playerYRot = pkt.playerYRot;
        Vec3 lookCenter = pkt.lookCenter;
        Vec3 xiaoshiziLook = pkt.xiaoshiziLook;
        Vec3 kiroLook = pkt.kiroLook;
        boolean startPlayback = pkt.startPlayback;
        context.enqueueWork(() -> {
            // The chat HUD is hidden for both setup and playback messages, before the camera call.
            MainQuest11CabinChatHudSuppressor.startHideForCabinCamera();
            if (startPlayback) {
                MainQuest11CabinCmdCamClient.startPlayback();
            } else {
                MainQuest11CabinCmdCamClient.setup(playerPos, playerYRot, lookCenter, xiaoshiziLook, kiroLook);
            }
        });
        // Marked handled straight away; the queued work runs later on the client's main thread.
        context.setPacketHandled(true);
    }
}
