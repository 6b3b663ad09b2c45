/*
 * Threat keys used to store pressure in HeavenBalanceData.
 */
package com.caldanor.jujutsukaisenzone.heaven.threat;

/**
 * 天道威胁键（与 {@link com.caldanor.jujutsukaisenzone.heaven.threat.HeavenBalanceData} 一致）。
 */
public final class HeavenThreatIds {
    /** 截砍。 */
    public static final String DISMEMBERMENT = "dismemberment";

    private HeavenThreatIds() {
    }
}
