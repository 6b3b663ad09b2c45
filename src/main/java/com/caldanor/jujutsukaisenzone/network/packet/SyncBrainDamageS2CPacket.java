/*
 * Pushes a snapshot of the brain damage counters and the domain gauge to the client. The four ints
 * travel in one packet but land in two stores: three go to PlayerBrainDamageData and the gauge
 * goes to PlayerDomainGaugeData, both for the local player on the main thread.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerBrainDamageData;
import com.caldanor.jujutsukaisenzone.player.PlayerDomainGaugeData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class SyncBrainDamageS2CPacket {

    private final int brainDamage;
    private final int expandsToday;
    private final int domainGauge;
    private final int meltdownRepairsToday;

    public SyncBrainDamageS2CPacket(int brainDamage, int expandsToday, int domainGauge,
                                    int meltdownRepairsToday) {
        this.brainDamage = brainDamage;
        this.expandsToday = expandsToday;
        this.domainGauge = domainGauge;
        this.meltdownRepairsToday = meltdownRepairsToday;
    }

    /**
     * Field order here, in decode and in the constructor must stay identical: brainDamage,
     * expandsToday, domainGauge, meltdownRepairsToday.
     */
    public static void encode(SyncBrainDamageS2CPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.brainDamage);
        buf.m_130130_(pkt.expandsToday);
        buf.m_130130_(pkt.domainGauge);
        buf.m_130130_(pkt.meltdownRepairsToday);
    }

    public static SyncBrainDamageS2CPacket decode(FriendlyByteBuf buf) {
        return new SyncBrainDamageS2CPacket(
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_());
    }

    public static void handle(SyncBrainDamageS2CPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            Player player = mc.f_91074_;
            // When the client player is null, neither store is touched.
            if (player == null) return;
            // This call takes its three values in a different order from the wire; domainGauge is
            // skipped here and applied just below.
            PlayerBrainDamageData.applyClientSnapshot(
                    player, pkt.brainDamage, pkt.expandsToday,
                    pkt.meltdownRepairsToday);
            PlayerDomainGaugeData.applyClientSnapshot(player, pkt.domainGauge);
        });
        ctx.setPacketHandled(true);
    }
}
