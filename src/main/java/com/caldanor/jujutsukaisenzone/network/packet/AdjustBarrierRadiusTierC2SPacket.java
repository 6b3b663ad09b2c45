/*
 * Carries a client's request to step its barrier radius tier, and on the server applies one step
 * and reports the result to the sender. The handler adjusts the tier before it reads the radius,
 * so the reported radius already reflects the new tier.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.technique.BarrierTechniqueServerLogic;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AdjustBarrierRadiusTierC2SPacket {

    private final int delta;

    public AdjustBarrierRadiusTierC2SPacket(int delta) {
        this.delta = delta;
    }

    public static void encode(AdjustBarrierRadiusTierC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.delta);
    }

    public static AdjustBarrierRadiusTierC2SPacket decode(FriendlyByteBuf buf) {
        return new AdjustBarrierRadiusTierC2SPacket(buf.m_130242_());
    }

    public static void handle(AdjustBarrierRadiusTierC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                return;
            }
            // Only the sign of delta is kept, so a delta of 7 moves one step up just as 1 does,
            // and 0 returns with no change and no reply.
            int sign = Integer.compare(msg.delta, 0);
            if (sign == 0) {
                return;
            }
            int radiusTier = BarrierTechniqueServerLogic.staticAdjustBarrierRadiusTier(player, sign);
            int blockRadius = BarrierTechniqueServerLogic.staticGetBarrierRadius(player);
            // The tier is shown one-based, so a returned tier of 0 reads as 1, followed by the
            // radius in blocks.
            player.m_5661_(Component.m_237113_("结界半径档位：" + (radiusTier + 1) + "（半径 " + blockRadius + "）"), true);
        });
        ctx.setPacketHandled(true);
    }
}
