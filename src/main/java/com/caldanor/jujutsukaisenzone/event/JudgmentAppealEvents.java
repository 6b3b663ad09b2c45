/*
 * Forwards every server chat message, as the player's raw text, to
 * JudgmentDomainAppealLogic.tryPlayerAppeal.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.technique.domain.JudgmentDomainAppealLogic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 审判领域：把玩家的聊天内容交给申诉逻辑处理。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class JudgmentAppealEvents {

    private JudgmentAppealEvents() {
    }

    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // This handler leaves the event uncancelled, so the chat message goes through as usual.
        JudgmentDomainAppealLogic.tryPlayerAppeal(player, event.getRawText());
    }
}
