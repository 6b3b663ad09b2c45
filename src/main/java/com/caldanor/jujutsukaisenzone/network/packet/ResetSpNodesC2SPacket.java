/*
 * Asks the server to reset all of the player's unlocked SP nodes; the packet carries no payload.
 * On the server thread, handle checks the unlocked count and sends an "empty" message when there
 * is nothing to reset. Otherwise it resets everything and reports the available SP afterwards.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerSpData;
import com.caldanor.jujutsukaisenzone.player.PlayerSpNodeData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class ResetSpNodesC2SPacket {

    public static void encode(ResetSpNodesC2SPacket pkt, FriendlyByteBuf buf) {
    }

    public static ResetSpNodesC2SPacket decode(FriendlyByteBuf buf) {
        return new ResetSpNodesC2SPacket();
    }

    public static void handle(ResetSpNodesC2SPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sp = context.getSender();
            if (sp == null) {
                return;
            }
            // A zero or negative count both count as empty, so resetAll runs only when at least
            // one node is unlocked.
            if (PlayerSpNodeData.unlockedCount(sp) <= 0) {
                sp.m_213846_(Component.m_237115_("message.jujutsukaisenzone.sp_node.reset.empty"));
                return;
            }
            PlayerSpNodeData.resetAll(sp);
            // Available SP is read after resetAll, so the message shows the total after the reset.
            sp.m_213846_(Component.m_237110_("message.jujutsukaisenzone.sp_node.reset.done",
                    PlayerSpData.getAvailable(sp)));
        });
        context.setPacketHandled(true);
    }
}
