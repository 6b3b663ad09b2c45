/*
 * Asks the server to refresh the player's SP node offers for a price. On the server thread, handle
 * tries a paid refresh and reports the outcome to the player. A success reports the available SP.
 * Any other result reports a message keyed by the result's name, together with the refresh cost
 * for the player's current cursed-grade experience.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerCursedGradeData;
import com.caldanor.jujutsukaisenzone.player.PlayerSpData;
import com.caldanor.jujutsukaisenzone.player.SpNodeShelfLogic;
import com.caldanor.jujutsukaisenzone.technique.development.SpNodeShelfRules;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class RefreshSpOffersC2SPacket {

    /**
     * No payload: encode writes nothing and decode returns a fresh instance, so the packet works
     * purely as a signal.
     */
    public static void encode(RefreshSpOffersC2SPacket pkt, FriendlyByteBuf buf) {
    }

    public static RefreshSpOffersC2SPacket decode(FriendlyByteBuf buf) {
        return new RefreshSpOffersC2SPacket();
    }

    public static void handle(RefreshSpOffersC2SPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sp = context.getSender();
            if (sp == null) {
                return;
            }
            SpNodeShelfLogic.RefreshResult r = SpNodeShelfLogic.tryPaidRefresh(sp);
            // Available SP is read after tryPaidRefresh returns, so the message shows the amount
            // left after paying.
            if (r == SpNodeShelfLogic.RefreshResult.SUCCESS) {
                sp.m_213846_(Component.m_237110_("message.jujutsukaisenzone.sp_node.refresh.done",
                        PlayerSpData.getAvailable(sp)));
                return;
            }
            // The key suffix is the enum name lower-cased with Locale.ROOT, so a constant named
            // ABC_DEF selects "...refresh.abc_def" whatever the server's default locale. The cost
            // is recomputed from current experience just for the message.
            int xp = PlayerCursedGradeData.getExperience(sp);
            sp.m_213846_(Component.m_237110_("message.jujutsukaisenzone.sp_node.refresh." + r.name().toLowerCase(Locale.ROOT),
                    SpNodeShelfRules.refreshCost(xp)));
        });
        context.setPacketHandled(true);
    }
}
