/*
 * Builds and sends the chat line that lets a player pick a faction by clicking. Each label is
 * styled with a click event running the /jjkz select command for its faction id and a hover
 * tooltip; CursedEnergyEvents sends it on login to players without a faction.
 */
package com.caldanor.jujutsukaisenzone.event;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;

/**
 * 阵营选择消息工具。
 * <p>
 * 负责向玩家发送阵营选择消息，包含可点击的交互链接。
 */
public final class FactionEvents {

    private FactionEvents() {
    }

    /**
     * 向玩家发送阵营选择消息。
     * <p>
     * 消息包含四个可点击的阵营链接：【咒术师】、【诅咒师】、【咒灵】、【平民】。
     * 点击后自动执行对应命令。
     * </p>
     *
     * @param player 目标玩家
     */
    public static void sendFactionChoiceMessage(ServerPlayer player) {
        player.sendSystemMessage(buildFactionChoiceMessage());
    }

    /**
     * 构建阵营选择消息组件。
     *
     * @return 可交互消息组件
     */
    public static MutableComponent buildFactionChoiceMessage() {
        // The line joins the lead-in text, four clickable labels separated by commas, and a
        // closing pointer to /jjkz ask.
        MutableComponent line = Component.literal("选择阵营：");
        line.append(clickableLabel("【咒术师】", "sorcerer"));
        line.append(Component.literal("，"));
        line.append(clickableLabel("【诅咒师】", "curse_user"));
        line.append(Component.literal("，"));
        line.append(clickableLabel("【咒灵】", "curse_spirit"));
        line.append(Component.literal("，"));
        line.append(clickableLabel("【平民】", "civilian"));
        line.append(Component.literal("。需要教程帮助时可输入 /jjkz ask"));
        return line;
    }

    /**
     * 构建可交互标签文本。
     *
     * @param label 标签文本
     * @param factionId 阵营ID
     * @return 带点击事件的组件
     */
    private static MutableComponent clickableLabel(String label, String factionId) {
        // The ids here must match the ones the select command accepts, and three of them are the
        // ids that CursedGradeKillEvents rewards.
        String command = "/jjkz select " + factionId;
        // RUN_COMMAND makes the client send the command as the player when clicked, and the hover
        // text explains the click.
        Style style = Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("点击选择该阵营")));
        // The style is applied to the whole label, so the brackets are clickable too.
        return Component.literal(label).withStyle(style);
    }
}
