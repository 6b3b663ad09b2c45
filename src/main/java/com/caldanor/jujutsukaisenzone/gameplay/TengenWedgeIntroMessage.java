/*
 * Sends a joining player five chat lines: a gold title, a yellow line naming their faction through
 * PlayerFactionData, and three lines of story text, the last in aqua.
 */
package com.caldanor.jujutsukaisenzone.gameplay;

import com.caldanor.jujutsukaisenzone.player.PlayerFactionData;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class TengenWedgeIntroMessage {
    private TengenWedgeIntroMessage() {
    }

    public static void sendToParticipant(ServerPlayer player, String factionId) {
        String factionName = PlayerFactionData.getDisplayName(factionId);
        player.m_213846_(Component.m_237113_("========== 天元之楔 ==========")
                .m_130940_(ChatFormatting.GOLD));
        player.m_213846_(Component.m_237113_("你将为【" + factionName + "】阵营参战。")
                .m_130940_(ChatFormatting.YELLOW));
        // The two middle story lines carry no style, so they appear in the default chat color.
        player.m_213846_(Component.m_237113_("天元大人是一位活了上千年的不死术师，依靠其强大的结界术，布置了覆盖日本全国的「结界」。"));
        player.m_213846_(Component.m_237113_("他死后若干年，一个特殊的结界被发现，此结界中无法死去，且其中存在三件名为楔的特级咒具，当它们结合时，就能掌控全日本的结界。"));
        player.m_213846_(Component.m_237113_("各方势力均为此而来，各自占据着一个楔，夺取所有的楔，为你的阵营获利吧。")
                .m_130940_(ChatFormatting.AQUA));
    }
}
