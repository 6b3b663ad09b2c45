/*
 * Carries a client's request to step its cast range tier; the server applies one step in the
 * direction of the sign and echoes the tier and its percentage back to the sender.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkillSetRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AdjustCastRangeTierC2SPacket {

    private final int delta;

    public AdjustCastRangeTierC2SPacket(int delta) {
        this.delta = delta;
    }

    public static void encode(AdjustCastRangeTierC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.delta);
    }

    public static AdjustCastRangeTierC2SPacket decode(FriendlyByteBuf buf) {
        return new AdjustCastRangeTierC2SPacket(buf.m_130242_());
    }

    public static void handle(AdjustCastRangeTierC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                return;
            }
            // Only the sign counts: a delta of -4 steps down once, and 0 returns with no change or
            // message.
            int sign = Integer.compare(msg.delta, 0);
            if (sign == 0) {
                return;
            }
            int tier = TechniqueSkillSetRegistry.adjustCastRangeTier(player, sign);
            // Each tier is worth 25 percent, so tier 3 shows as 75%; here the tier is printed as
            // returned, not plus one.
            int pct = tier * 25;
            player.m_5661_(Component.m_237113_("施法距离档位：" + tier + "（" + pct + "%）"), true);
        });
        ctx.setPacketHandled(true);
    }
}
