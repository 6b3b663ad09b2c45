/*
 * Sends the player's teleport confirmation with a single float yaw, and the server runs
 * tryTeleportCasterToShrineTop for the sender on the main thread.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.technique.domain.ShrineDomainExpansion;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S：玩家确认传送
 */
public class ShrineDomainTeleportC2SPacket {

    /**
     * Yaw chosen on the client; it is the packet's only payload, a single float in each direction.
     */
    private final float facingYaw;

    public ShrineDomainTeleportC2SPacket(float facingYaw) {
        this.facingYaw = facingYaw;
    }

    public float facingYaw() { return this.facingYaw; }

    public static void encode(ShrineDomainTeleportC2SPacket pkt, FriendlyByteBuf buf) {
        buf.writeFloat(pkt.facingYaw);
    }

    public static ShrineDomainTeleportC2SPacket decode(FriendlyByteBuf buf) {
        return new ShrineDomainTeleportC2SPacket(buf.readFloat());
    }

    public static void handle(ShrineDomainTeleportC2SPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // With no sender there is no player to move, so the task returns without calling the
            // domain.
            if (player == null) return;
            ShrineDomainExpansion.getInstance()
                    .tryTeleportCasterToShrineTop(player, pkt.facingYaw());
        });
        ctx.setPacketHandled(true);
    }
}
