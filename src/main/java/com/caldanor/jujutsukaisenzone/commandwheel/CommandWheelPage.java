/*
 * Selects which list CommandWheelCatalog.entriesFor builds: fixed general entries or the current
 * technique's entries.
 */
package com.caldanor.jujutsukaisenzone.commandwheel;

/**
 * 命令轮盘的"页"。
 */
public enum CommandWheelPage {
    GENERAL,
    TECHNIQUE;
}
