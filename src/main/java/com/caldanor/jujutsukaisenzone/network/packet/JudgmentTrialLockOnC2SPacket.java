/*
 * Client-to-server packet that turns the judgment trial lock-on on or off and may name the target
 * entity by UUID. The server hands both values, including a null target, to
 * JudgmentTrialSkillLogic.updateLockOn for the sender.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentTrialSkillLogic;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class JudgmentTrialLockOnC2SPacket {

    private final boolean locking;
    /**
     * May be null. Encode writes locking, then a presence flag, then the UUID only if present, and
     * decode must read in the same order or every later field shifts.
     */
    private final UUID targetUuid;

    public JudgmentTrialLockOnC2SPacket(boolean locking, UUID targetUuid) {
        this.locking = locking;
        this.targetUuid = targetUuid;
    }

    public static void encode(JudgmentTrialLockOnC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.locking);
        final boolean hasTarget = msg.targetUuid != null;
        buf.writeBoolean(hasTarget);
        if (hasTarget) {
            buf.m_130077_(msg.targetUuid);
        }
    }

    public static JudgmentTrialLockOnC2SPacket decode(FriendlyByteBuf buf) {
        final boolean locking = buf.readBoolean();
        final boolean hasTarget = buf.readBoolean();
        // With the flag false nothing more is read, so the packet ends after the two booleans.
        final UUID uuid = hasTarget ? buf.m_130259_() : null;
        return new JudgmentTrialLockOnC2SPacket(locking, uuid);
    }

    public static void handle(JudgmentTrialLockOnC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                return;
            }
            JudgmentTrialSkillLogic.updateLockOn(player, msg.locking, msg.targetUuid);
        });
        ctx.setPacketHandled(true);
    }
}
