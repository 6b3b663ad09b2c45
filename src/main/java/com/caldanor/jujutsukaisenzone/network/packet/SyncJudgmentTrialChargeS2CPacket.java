/*
 * Updates or hides the trial charge HUD on the client. A visibility flag and a progress float
 * travel as a boolean followed by a float, and handle either sets the progress on
 * JudgmentTrialChargeHud or hides it.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.JudgmentTrialChargeHud;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncJudgmentTrialChargeS2CPacket {
    private final boolean visible;
    private final float progress;

    public SyncJudgmentTrialChargeS2CPacket(boolean visible, float progress) {
        // Progress is not clamped here; whatever float the server chose reaches setChargeProgress
        // as it is.
        this.visible = visible;
        this.progress = progress;
    }

    public static void encode(SyncJudgmentTrialChargeS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.visible);
        buf.writeFloat(msg.progress);
    }

    public static SyncJudgmentTrialChargeS2CPacket decode(FriendlyByteBuf buf) {
        return new SyncJudgmentTrialChargeS2CPacket(buf.readBoolean(), buf.readFloat());
    }

    public static void handle(SyncJudgmentTrialChargeS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            // When visible is false the progress value is ignored, so a hide packet may carry any
            // number, such as 0.
            if (msg.visible) {
                JudgmentTrialChargeHud.setChargeProgress(msg.progress);
            } else {
                JudgmentTrialChargeHud.hide();
            }
        });
        c.setPacketHandled(true);
    }
}
