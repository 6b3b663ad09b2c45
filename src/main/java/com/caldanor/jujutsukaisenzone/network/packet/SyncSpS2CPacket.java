/*
 * Sends the player's SP totals to the client: available, total, liberation and allocated. Each
 * value is floored at 0 in the constructor, so negative values arrive as 0. encode writes them in
 * that fixed order, and decode reads them back through the same constructor. The handler then
 * passes them to PlayerSpData.applyClientSnapshot for the local player.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerSpData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public final class SyncSpS2CPacket {

    private final int available;
    private final int total;
    private final int liberation;
    private final int allocated;

    public SyncSpS2CPacket(int available, int total, int liberation, int allocated) {
        this.available  = Math.max(0, available);
        this.total      = Math.max(0, total);
        this.liberation = Math.max(0, liberation);
        this.allocated  = Math.max(0, allocated);
    }

    /**
     * Shorthand that sets total equal to available and the other two to 0; new SyncSpS2CPacket(7)
     * carries 7, 7, 0, 0, and -2 carries 0, 0, 0, 0 after clamping.
     */
    public SyncSpS2CPacket(int available) {
        this(available, available, 0, 0);
    }

    public static void encode(SyncSpS2CPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.available);
        buf.m_130130_(pkt.total);
        buf.m_130130_(pkt.liberation);
        buf.m_130130_(pkt.allocated);
    }

    public static SyncSpS2CPacket decode(FriendlyByteBuf buf) {
        int available  = buf.m_130242_();
        int total      = buf.m_130242_();
        int liberation = buf.m_130242_();
        int allocated  = buf.m_130242_();
        return new SyncSpS2CPacket(available, total, liberation, allocated);
    }

    public static void handle(SyncSpS2CPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;
            if (player == null) return;
            PlayerSpData.applyClientSnapshot(player, pkt.available, pkt.total, pkt.liberation, pkt.allocated);
        });
        context.setPacketHandled(true);
    }
}
