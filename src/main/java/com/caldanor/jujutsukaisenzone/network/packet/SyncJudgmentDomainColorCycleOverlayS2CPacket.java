/*
 * A signal-only packet: it has no fields, writes nothing and decodes to a new empty instance. Its
 * arrival alone makes the client queue JudgmentDomainColorCycleOverlayRenderer.playCycleFlash.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.renderer.JudgmentDomainColorCycleOverlayRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C：客户端播放审判领域的短暂颜色循环闪现。
 */
public final class SyncJudgmentDomainColorCycleOverlayS2CPacket {

    public SyncJudgmentDomainColorCycleOverlayS2CPacket() {
    }

    /**
     * The body is empty, and decode reads nothing back, so the two stay in step.
     */
    public static void encode(SyncJudgmentDomainColorCycleOverlayS2CPacket message, FriendlyByteBuf buffer) {
    }

    public static SyncJudgmentDomainColorCycleOverlayS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncJudgmentDomainColorCycleOverlayS2CPacket();
    }

    public static void handle(SyncJudgmentDomainColorCycleOverlayS2CPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // A method reference is queued directly, because there is no packet data to pass along.
        context.enqueueWork(JudgmentDomainColorCycleOverlayRenderer::playCycleFlash);
        context.setPacketHandled(true);
    }
}
