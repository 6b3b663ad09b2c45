/*
 * Three cursed-object grades, each holding a display name, a chat colour and a packed border
 * colour, with tooltipLine building the grade line in that grade's colour.
 */
package com.caldanor.jujutsukaisenzone.item;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public enum CursedObjectGrade {

    /** 常见··白色 */
    COMMON("常见", ChatFormatting.WHITE, 0),
    /** 罕见··青色 */
    RARE("罕见", ChatFormatting.AQUA, 0xFF55_FFFF),
    /** 特级··金色 */
    SPECIAL("特级", ChatFormatting.GOLD, 0xFFFF_AA00);

    private final String displayName;
    private final ChatFormatting color;

    /**
     * The accessor names this value ARGB; COMMON stores 0 here rather than a colour like the other
     * two grades.
     */
    private final int borderColorArgb;

    CursedObjectGrade(String displayName, ChatFormatting color, int borderColorArgb) {
        this.displayName = displayName;
        this.color = color;
        this.borderColorArgb = borderColorArgb;
    }

    public String displayName() {
        return displayName;
    }

    public ChatFormatting color() {
        return color;
    }

    public int borderColorArgb() {
        return borderColorArgb;
    }

    public Component tooltipLine() {
        return Component.m_237113_("等级：" + displayName).m_130940_(color);
    }
}
