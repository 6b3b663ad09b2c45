/*
 * Holds the counter definitions in insertion order, keyed by SE id. bootstrap clears and refills
 * the map. validate checks that each definition has a registered SE mechanic. Unlock checks read
 * the current threat pressure from HeavenBalanceData and compare it with each definition's
 * threshold. Reading the pressure can remove entries that have decayed to zero.
 */
package com.caldanor.jujutsukaisenzone.heaven.threat;

import com.caldanor.jujutsukaisenzone.technique.se.SeMechanicRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;

/**
 * 天道维度压力池：按 SE id 注册门槛（与 {@link com.caldanor.jujutsukaisenzone.technique.se.SeMechanicRegistry} 对齐）。
 */
public final class HeavenCounterRegistry {
    private static final Map<String, HeavenCounterDef> BY_SE_ID = new LinkedHashMap<>();

    private HeavenCounterRegistry() {
    }

    /**
     * Clearing first lets bootstrap be called again without tripping the duplicate check in
     * register.
     */
    public static void bootstrap() {
        BY_SE_ID.clear();
        // 分级对策：低 20 / 中 45 / 高 70
        register(HeavenCounterDef.of("cut_mark_fast_recovery", HeavenThreatIds.DISMEMBERMENT, 20));
        register(HeavenCounterDef.of("cut_mark_vital_cap", HeavenThreatIds.DISMEMBERMENT, 45));
        register(HeavenCounterDef.of("dismemberment_bleed_immune", HeavenThreatIds.DISMEMBERMENT, 70));
    }

    public static void register(HeavenCounterDef def) {
        if (def == null) {
            throw new IllegalArgumentException("HeavenCounterDef");
        }
        // A duplicate id throws, but the new definition has already replaced the old one in the
        // map by then.
        if (BY_SE_ID.put(def.seId(), def) != null) {
            throw new IllegalStateException("重复注册天道对策：" + def.seId());
        }
    }

    /**
     * 校验每条对策都有对应 {@link com.caldanor.jujutsukaisenzone.technique.se.SeMechanic}。
     */
    public static void validate() {
        for (HeavenCounterDef def : BY_SE_ID.values()) {
            if (SeMechanicRegistry.find(def.seId()).isEmpty()) {
                throw new IllegalStateException("天道对策「" + def.seId() + "」没有对应 SeMechanic");
            }
        }
    }

    public static Optional<HeavenCounterDef> find(String seId) {
        if (seId == null || seId.isBlank()) {
            return Optional.empty();
        }
        return Optional.ofNullable(BY_SE_ID.get(seId));
    }

    public static Collection<HeavenCounterDef> all() {
        return Collections.unmodifiableCollection(BY_SE_ID.values());
    }

    /**
     * An immutable snapshot; rolls copy it into their own mutable pool.
     */
    public static List<HeavenCounterDef> allList() {
        return List.copyOf(BY_SE_ID.values());
    }

    public static boolean isUnlocked(ServerLevel level, String seId) {
        HeavenCounterDef def = BY_SE_ID.get(seId);
        if (def == null || level == null) {
            return false;
        }
        int pressure = HeavenBalanceData.get(level).getPressure(level, def.threatId());
        // Example: a threshold of 45 is unlocked at pressure 45 or higher; an unknown SE id or a
        // null level returns false.
        return pressure >= def.unlockPressure();
    }

    public static List<HeavenCounterDef> unlockedIn(ServerLevel level, String threatId) {
        if (level == null || threatId == null) {
            return List.of();
        }
        int pressure = HeavenBalanceData.get(level).getPressure(level, threatId);
        // Results keep registration order.
        List<HeavenCounterDef> out = new java.util.ArrayList<>();
        for (HeavenCounterDef def : BY_SE_ID.values()) {
            if (threatId.equals(def.threatId()) && pressure >= def.unlockPressure()) {
                out.add(def);
            }
        }
        return Collections.unmodifiableList(out);
    }
}
