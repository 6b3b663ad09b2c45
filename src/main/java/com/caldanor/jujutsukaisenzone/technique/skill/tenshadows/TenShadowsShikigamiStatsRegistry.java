/*
 * Holds the loaded untamed rows, tamed base rows and owner scaling that the applier reads, and
 * replace swaps all three at once when data reloads. Lookups return null for a null shikigami or
 * one without a row, and a null scaling falls back to DEFAULT.
 */
package com.caldanor.jujutsukaisenzone.technique.skill.tenshadows;

import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

public final class TenShadowsShikigamiStatsRegistry {
    private static volatile Map<TenShadowsShikigami, TenShadowsShikigamiStatRow> UNTAMED = Map.of();
    private static volatile Map<TenShadowsShikigami, TenShadowsShikigamiStatRow> TAMED_BASE = Map.of();
    private static volatile TenShadowsOwnerScaling OWNER_SCALING = TenShadowsOwnerScaling.DEFAULT;

    private TenShadowsShikigamiStatsRegistry() {}

    public static void replace(
            Map<TenShadowsShikigami, TenShadowsShikigamiStatRow> untamed,
            Map<TenShadowsShikigami, TenShadowsShikigamiStatRow> tamedBase,
            TenShadowsOwnerScaling ownerScaling) {
        // Copied into fresh read-only maps, so later changes to the caller's maps do not leak in;
        // an empty argument must itself be an EnumMap, since EnumMap's copy constructor cannot
        // infer the key type otherwise.
        UNTAMED = Collections.unmodifiableMap(new EnumMap<>(untamed));
        TAMED_BASE = Collections.unmodifiableMap(new EnumMap<>(tamedBase));
        OWNER_SCALING = ownerScaling == null ? TenShadowsOwnerScaling.DEFAULT : ownerScaling;
    }

    @Nullable
    public static TenShadowsShikigamiStatRow untamed(TenShadowsShikigami shikigami) {
        return shikigami == null ? null : UNTAMED.get(shikigami);
    }

    @Nullable
    public static TenShadowsShikigamiStatRow tamedBase(TenShadowsShikigami shikigami) {
        return shikigami == null ? null : TAMED_BASE.get(shikigami);
    }

    public static TenShadowsOwnerScaling ownerScaling() {
        return OWNER_SCALING;
    }
}
