/*
 * Defines SE catalog filter tags on two axes, target scope and trigger mode, and the filter rule
 * the catalog applies. Within an axis, any selected tag the item has is enough; across axes, both
 * must pass; an axis with nothing selected is ignored. The id and find methods map tags to
 * lowercase keys and back.
 */
package com.caldanor.jujutsukaisenzone.technique.se;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * SE 目录/筛选标签。
 *
 * <p><b>标签轴</b>：作用目标轴 {@link #GENERIC} / {@link #SPECIALIZED}；
 * 触发语义轴 {@link #MODIFY} / {@link #ADDITIVE} / {@link #REMOVE}。
 * 各轴内任一命中即满足，跨轴 AND，未选不过滤。
 */
public enum SeCatalogTag {

    // ---- 作用目标轴 ----
    /** 通用。 */
    GENERIC,
    /** 针对。 */
    SPECIALIZED,

    // ---- 触发语义轴 ----
    /** 改执行。 */
    MODIFY,
    /** 平行叠加。 */
    ADDITIVE,
    /** 移除。 */
    REMOVE;

    /** 作用目标轴成员。 */
    private static final Set<SeCatalogTag> SCOPE_AXIS = Collections.unmodifiableSet(EnumSet.of(GENERIC, SPECIALIZED));

    /** 触发语义轴成员。 */
    private static final Set<SeCatalogTag> MODE_AXIS = Collections.unmodifiableSet(EnumSet.of(MODIFY, ADDITIVE, REMOVE));

    /**
     * Membership is fixed by the two static sets, so every tag lies on exactly one axis.
     */
    public boolean isScopeAxis() { return SCOPE_AXIS.contains(this); }

    public boolean isModeAxis() { return MODE_AXIS.contains(this); }

    /** 存档/配置键：小写 name。 */
    public String id() { return name().toLowerCase(Locale.ROOT); }

    /** 本地化展示名：{@code gui.jujutsukaisenzone.se.tag.<id>}。 */
    public Component displayName() { return Component.m_237115_("gui.jujutsukaisenzone.se.tag." + id()); }

    /** 按键反查；未知 / 空 → {@code null}。 */
    @Nullable
    public static SeCatalogTag find(String id) {
        if (id == null || id.isBlank()) return null;
        // Trims and lowercases the input, so " Modify " resolves to MODIFY.
        String normalized = id.trim().toLowerCase(Locale.ROOT);
        for (SeCatalogTag tag : values()) {
            if (tag.id().equals(normalized)) return tag;
        }
        return null;
    }

    /**
     * Returns the shared unmodifiable set, so callers cannot change axis membership.
     */
    public static Set<SeCatalogTag> scopeAxis() { return SCOPE_AXIS; }

    public static Set<SeCatalogTag> modeAxis() { return MODE_AXIS; }

    /**
     * 跨轴 AND + 各轴内「有则过滤」：同轴内任一已选标签被条目拥有即满足。
     * {@code selected} 空 → 全通过；条目无标签 → 不通过。
     */
    public static boolean matchesFilter(Set<SeCatalogTag> itemTags, Set<SeCatalogTag> selected) {
        // An empty selection means no filtering. It is checked before itemTags, so even an
        // untagged item passes.
        if (selected == null || selected.isEmpty()) return true;
        // Once something is selected, an item with no tags fails at once.
        if (itemTags == null || itemTags.isEmpty()) return false;
        boolean scopeSelected = false, scopeHit = false, modeSelected = false, modeHit = false;
        // Example: with {GENERIC, MODIFY} selected, an item tagged {GENERIC, ADDITIVE} hits scope
        // but not mode, so it fails. Selecting only {GENERIC} would let it pass.
        for (SeCatalogTag tag : selected) {
            if (tag.isScopeAxis()) {
                scopeSelected = true;
                if (itemTags.contains(tag)) scopeHit = true;
            } else if (tag.isModeAxis()) {
                modeSelected = true;
                if (itemTags.contains(tag)) modeHit = true;
            }
        }
        // An axis only counts if at least one of its tags was selected.
        if (scopeSelected && !scopeHit) return false;
        if (modeSelected && !modeHit) return false;
        return true;
    }
}
