/*
 * Carries a single boolean from the server and, on the client thread, passes it to
 * PlayerInputLockController.setLocked, so the server decides when the lock is set or cleared.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.PlayerInputLockController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncPlayerInputLockS2CPacket {

    private final boolean locked;

    public SyncPlayerInputLockS2CPacket(boolean locked) {
        this.locked = locked;
    }

    public static void encode(SyncPlayerInputLockS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.locked);
    }

    public static SyncPlayerInputLockS2CPacket decode(FriendlyByteBuf buf) {
        return new SyncPlayerInputLockS2CPacket(buf.readBoolean());
    }

    public static void handle(SyncPlayerInputLockS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Deferring through enqueueWork updates the controller on the main client thread instead
        // of the network thread that decoded the packet.
        context.enqueueWork(() -> PlayerInputLockController.setLocked(msg.locked));
        context.setPacketHandled(true);
    }
}
