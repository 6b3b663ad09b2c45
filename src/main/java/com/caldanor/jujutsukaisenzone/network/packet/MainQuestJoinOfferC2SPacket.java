/*
 * Carries the client's accept-or-decline answer to the main-quest offer to the server. There the
 * answer is applied at most once per player, guarded by the bootstrapped flag. encode and decode
 * move a single boolean, and handle does the work on the server thread.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerQuestData;
import com.caldanor.jujutsukaisenzone.quest.mainline.MainQuestLogic;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** 客户端提交是否接受主线任务的选择；每名玩家仅生效一次。 */
public class MainQuestJoinOfferC2SPacket {

    private final boolean accept;

    public MainQuestJoinOfferC2SPacket(boolean accept) {
        this.accept = accept;
    }

    public static void encode(MainQuestJoinOfferC2SPacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.accept);
    }

    public static MainQuestJoinOfferC2SPacket decode(FriendlyByteBuf buf) {
        return new MainQuestJoinOfferC2SPacket(buf.readBoolean());
    }

    public static void handle(MainQuestJoinOfferC2SPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sp = context.getSender();
            if (sp == null) {
                return;
            }
            // Any answer after the first is dropped; once the flag is set, repeated or changed
            // answers have no effect.
            if (PlayerQuestData.isBootstrapped(sp)) {
                return;
            }
            // The flag is set before the accept check, so a decline also closes the offer for
            // good; only an accept goes on to track quest main_1_1.
            PlayerQuestData.setBootstrapped(sp, true);
            if (pkt.accept) {
                MainQuestLogic.track(sp, "main_1_1", true);
            }
        });
        context.setPacketHandled(true);
    }
}
