/*
 * Lists the outcomes of checking whether a Tengen wedge barrier may start, with each failure
 * carrying the chat text shown to the player.
 */
package com.caldanor.jujutsukaisenzone.gameplay;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/**
 * 天元之楔结界开始判定的失败原因（成功路径用 {@link #SUCCESS} 区分）。
 */
public enum TengenWedgeStartResult {
    SUCCESS(null),
    /** 不在已构建完成的天元之楔结界内。 */
    NOT_INSIDE(Component.m_237113_("须站在已构建完成的天元之楔结界内（setup 执行者）。")),
    /** 结界仍在构建中。 */
    STILL_EXPANDING(Component.m_237113_("结界仍在构建中，请等待完成后再开始。")),
    ALREADY_STARTED(Component.m_237113_("该天元之楔结界已在进行中。")),
    /** 结界内楔 &lt; 3（三阵营各一）。 */
    NOT_ENOUGH_WEDGES(Component.m_237113_("结界内楔数量不足（需要 3 个，三阵营各一）。")),
    /** spawn 点 &lt; 6。 */
    NOT_ENOUGH_SPAWNS(Component.m_237113_("咒灵刷新点数量不足（至少需 6 个）。")),
    /** 结界内缺少某一阵营的楔。 */
    MISSING_FACTION_WEDGE(Component.m_237113_("结界内缺少某一阵营的楔，无法开始。"));

    /**
     * Null only for SUCCESS; every failure constant passes a message, so once isSuccess is false
     * this is never null.
     */
    @Nullable
    private final Component failureMessage;

    TengenWedgeStartResult(@Nullable Component failureMessage) {
        this.failureMessage = failureMessage;
    }

    public boolean isSuccess() {
        return this == SUCCESS;
    }

    @Nullable
    public Component failureMessage() {
        return this.failureMessage;
    }
}
