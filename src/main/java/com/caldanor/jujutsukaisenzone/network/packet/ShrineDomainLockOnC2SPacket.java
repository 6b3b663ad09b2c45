/*
 * Reports a client's lock-on change and optional target to the server, where the handler forwards
 * it to the shrine domain singleton for the sending player. The target can be null, so encode
 * writes a presence flag ahead of it and decode reads the UUID only when that flag is true.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.technique.domain.ShrineDomainExpansion;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C → S：客户端锁定状态变化。
 */
public class ShrineDomainLockOnC2SPacket {

    private final boolean     locking;
    /**
     * May be null; the flag written before it keeps encode and decode aligned.
     */
    private final UUID targetUuid;

    public ShrineDomainLockOnC2SPacket(boolean locking, UUID targetUuid) {
        this.locking    = locking;
        this.targetUuid = targetUuid;
    }

    public static void encode(ShrineDomainLockOnC2SPacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.locking);
        buf.writeBoolean(pkt.targetUuid != null);
        if (pkt.targetUuid != null) buf.m_130077_(pkt.targetUuid);
    }

    public static ShrineDomainLockOnC2SPacket decode(FriendlyByteBuf buf) {
        boolean locking = buf.readBoolean();
        boolean hasUuid = buf.readBoolean();
        UUID uuid       = hasUuid ? buf.m_130259_() : null;
        return new ShrineDomainLockOnC2SPacket(locking, uuid);
    }

    public static void handle(ShrineDomainLockOnC2SPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Packets without a sending player are dropped before any domain state is touched.
            if (player == null) return;
            ShrineDomainExpansion.getInstance()
                    .updateLockOnTarget(player, pkt.locking, pkt.targetUuid);
        });
        ctx.setPacketHandled(true);
    }
}
