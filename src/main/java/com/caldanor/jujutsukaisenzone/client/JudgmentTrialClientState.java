/*
 * Stores one static flag, read by JudgmentTrialLockOnClientHandler's tick check, telling whether a
 * judgment trial lock session is active.
 */
package com.caldanor.jujutsukaisenzone.client;

/**
 * 客户端审判锁定会话状态。
 */
public final class JudgmentTrialClientState {

    private static boolean trialLockActive;

    private JudgmentTrialClientState() {
    }

    public static boolean isTrialLockActive() {
        return trialLockActive;
    }

    public static void setTrialLockActive(boolean active) {
        trialLockActive = active;
    }
}
