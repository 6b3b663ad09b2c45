/*
 * Lets the client step the selected star mark forward or backward on the server. Only the sign of
 * delta is used. The server ignores the request unless EpicFightCompat reports battle mode and
 * isLoveRendezvous holds for the player. It then cycles the selection and shows the new mark's
 * display name to the player.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.player.PlayerStarMarkData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.player.StarMarkType;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SelectStarMarkC2SPacket {

    private final int delta;

    public SelectStarMarkC2SPacket(int delta) {
        this.delta = delta;
    }

    public static void encode(SelectStarMarkC2SPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.delta);
    }

    public static SelectStarMarkC2SPacket decode(FriendlyByteBuf buf) {
        return new SelectStarMarkC2SPacket(buf.m_130242_());
    }

    public static void handle(SelectStarMarkC2SPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sp = context.getSender();
            if (sp == null) {
                return;
            }
            // Integer.compare clamps delta to -1, 0 or 1; delta 5 gives step 1 and delta -3 gives
            // -1, so a large scroll still moves exactly one mark.
            int step = Integer.compare(pkt.delta, 0);
            // A zero step is dropped before any state check; the remaining checks short-circuit
            // left to right.
            if (step == 0 || !EpicFightCompat.isBattleMode(sp) || !PlayerTechniqueData.isLoveRendezvous(sp)) {
                return;
            }
            StarMarkType selected = PlayerStarMarkData.cycleSelected(sp, step);
            // The label is a fixed literal joined with the mark's display name, not a translation
            // key.
            sp.m_5661_(Component.m_237113_("当前标记：" + selected.displayName()), true);
        });
        context.setPacketHandled(true);
    }
}
