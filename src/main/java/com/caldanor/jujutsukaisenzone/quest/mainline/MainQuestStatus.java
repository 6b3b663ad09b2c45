/*
 * Per-player mainline quest states; track refuses LOCKED and COMPLETED.
 */
package com.caldanor.jujutsukaisenzone.quest.mainline;

public enum MainQuestStatus {
    LOCKED,
    AVAILABLE,
    TRACKED,
    COMPLETED
}
