/*
 * Sends the player's chosen response id in a judgment exchange to the server. The handler offers
 * it first to JudgmentDomainTrialLogic and only if that returns false to JudgmentAccuseSkillLogic,
 * so the domain trial takes precedence and a response reaches the accuse skill only when the trial
 * declines it.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.technique.domain.JudgmentDomainTrialLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentAccuseSkillLogic;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class JudgmentAccuseChoiceC2SPacket {

    /**
     * Passed to the handlers unchecked; this packet imposes no range on it.
     */
    private final int responseId;

    public JudgmentAccuseChoiceC2SPacket(int responseId) {
        this.responseId = responseId;
    }

    public static void encode(JudgmentAccuseChoiceC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.responseId);
    }

    public static JudgmentAccuseChoiceC2SPacket decode(FriendlyByteBuf buf) {
        return new JudgmentAccuseChoiceC2SPacket(buf.m_130242_());
    }

    public static void handle(JudgmentAccuseChoiceC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                return;
            }
            if (!JudgmentDomainTrialLogic.submitPlayerResponse(player, msg.responseId)) {
                JudgmentAccuseSkillLogic.submitPlayerResponse(player, msg.responseId);
            }
        });
        ctx.setPacketHandled(true);
    }
}
