package com.caldanor.jujutsukaisenzone.technique.shikigami;

/**
 * 能力触发来源。
 */
public enum ShikigamiAbilitySource {
    /** 玩家主动释放。 */
    PLAYER,
    /** 自动招。 */
    AUTO
}
