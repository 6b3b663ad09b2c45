/*
 * Defines one heaven counter as an SE id, the threat it belongs to, the threat pressure at which
 * it unlocks and a weight for spirit draws. The constructor rejects blank ids, a negative
 * threshold and weights below 1. Equality and hashing use only seId, so two definitions with the
 * same SE id count as equal even when their other fields differ. This matches the registry's
 * keying and the pool removal in rolls.
 */
package com.caldanor.jujutsukaisenzone.heaven.threat;

import java.util.Objects;

/**
 * 天道压力池中的一条 SE 对策定义（既有 SE mechanic + 维度压力门槛）。
 *
 * @param seId SE 注册键；玩家与咒灵共用同一份 mechanic
 * @param unlockPressure 所属威胁压力 ≥ 此值时才可用
 * @param weight 咒灵抽签权重（越大越容易摇到）
 */
public record HeavenCounterDef(String seId, String threatId, int unlockPressure, int weight) {
    public HeavenCounterDef(String seId, String threatId, int unlockPressure, int weight) {
        if (seId == null || seId.isBlank()) {
            throw new IllegalArgumentException("seId");
        }
        if (threatId == null || threatId.isBlank()) {
            throw new IllegalArgumentException("threatId");
        }
        if (unlockPressure < 0) {
            throw new IllegalArgumentException("unlockPressure < 0：" + seId);
        }
        if (weight < 1) {
            throw new IllegalArgumentException("weight 必须 >= 1：" + seId);
        }
        this.seId = seId;
        this.threatId = threatId;
        this.unlockPressure = unlockPressure;
        this.weight = weight;
    }

    /**
     * Weight defaults to 1.
     */
    public static HeavenCounterDef of(String seId, String threatId, int unlockPressure) {
        return new HeavenCounterDef(seId, threatId, unlockPressure, 1);
    }

    public static HeavenCounterDef of(String seId, String threatId, int unlockPressure, int weight) {
        return new HeavenCounterDef(seId, threatId, unlockPressure, weight);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HeavenCounterDef that)) {
            return false;
        }
        return Objects.equals(seId, that.seId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(seId);
    }
}
