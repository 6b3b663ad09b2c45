package com.caldanor.jujutsukaisenzone.technique.shikigami;

/**
 * <p>统一的式神能力触发策略，由运行时按触发来源过滤。</p>
 *
 * <ul>
 *   <li>{@link #ACTIVE} — 仅主动放</li>
 *   <li>{@link #AUTO}   — 仅自动招</li>
 *   <li>{@link #BOTH}   — 既可主动放也可自动招</li>
 * </ul>
 */
public enum ShikigamiCastMode {
    ACTIVE, AUTO, BOTH;

    /** 是否允许主动放（包含修饰键组合） */
    public boolean allowsPlayer() {
        // Every constant allows at least one source, and only BOTH allows both.
        return this == ACTIVE || this == BOTH;
    }

    /** 是否允许自动招 */
    public boolean allowsAuto() {
        return this == AUTO || this == BOTH;
    }
}
