/*
 * States of a wedge barrier, each with a display label: PREPARING from setup until start succeeds,
 * then IN_PROGRESS, which is never reset.
 */
package com.caldanor.jujutsukaisenzone.gameplay;

/**
 * 天元之楔结界状态。
 */
public enum TengenWedgeBarrierState {
    /**
     * 准备中：结界已建立，尚未开始。
     */
    PREPARING("准备中"),
    /**
     * 进行中：已触发开始，阵营玩家已被传送至楔 NPC 处。
     */
    IN_PROGRESS("进行中");

    private final String displayName;

    TengenWedgeBarrierState(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
