/*
 * Switches the client's trial lock state on or off with one boolean. handle first records the flag
 * in JudgmentTrialClientState. On true it shows the charge HUD in its awaiting-lock state and
 * tells the lock-on handler a session started; on false it hides the HUD and tells the handler the
 * session ended.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.JudgmentTrialChargeHud;
import com.caldanor.jujutsukaisenzone.client.JudgmentTrialClientState;
import com.caldanor.jujutsukaisenzone.client.JudgmentTrialLockOnClientHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncJudgmentTrialActiveS2CPacket {
    private final boolean active;

    public SyncJudgmentTrialActiveS2CPacket(boolean active) {
        this.active = active;
    }

    public static void encode(SyncJudgmentTrialActiveS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
    }

    public static SyncJudgmentTrialActiveS2CPacket decode(FriendlyByteBuf buf) {
        return new SyncJudgmentTrialActiveS2CPacket(buf.readBoolean());
    }

    public static void handle(SyncJudgmentTrialActiveS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            // The flag is stored before the HUD and the lock-on handler are called, so code
            // reached from those calls that queries JudgmentTrialClientState sees the new value.
            JudgmentTrialClientState.setTrialLockActive(msg.active);
            if (msg.active) {
                JudgmentTrialChargeHud.showAwaitingLock();
                JudgmentTrialLockOnClientHandler.onSessionStarted();
            } else {
                JudgmentTrialChargeHud.hide();
                JudgmentTrialLockOnClientHandler.onSessionEnded();
            }
        });
        c.setPacketHandled(true);
    }
}
