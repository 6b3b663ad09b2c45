/*
 * Exposes the external-mob health scaling as a heaven adapter: a singleton whose id is
 * ExternalMobPowerScale's ADAPTER_ID and whose description is a fixed text.
 */
package com.caldanor.jujutsukaisenzone.heaven.scale;

import com.caldanor.jujutsukaisenzone.heaven.adapter.HeavenAdapter;

/**
 * 周天接入外模强度成长：在线玩家平均气血 → 对外模最大生命（{@link ExternalMobPowerScale}）。
 */
public final class ExternalMobPowerAdapter implements HeavenAdapter {
    public static final ExternalMobPowerAdapter INSTANCE = new ExternalMobPowerAdapter();

    private ExternalMobPowerAdapter() {
    }

    @Override
    public String id() {
        return ExternalMobPowerScale.ADAPTER_ID;
    }

    @Override
    public String description() {
        return "外模敌对/中立生物：生命×(在线均血/20)，出伤×√该系数";
    }
}
