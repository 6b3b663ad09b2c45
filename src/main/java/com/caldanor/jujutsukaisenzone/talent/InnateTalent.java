/*
 * Lists the five innate talents, each with a stable string id used for storage and lookup and a
 * fixed Chinese display name. displayComponent builds a translation key from the id instead of
 * using that name.
 */
package com.caldanor.jujutsukaisenzone.talent;

import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

public enum InnateTalent {
    HEAVENLY_RESTRICTION("heavenly_restriction", "天与咒缚"),
    SIX_EYES("six_eyes", "六眼"),
    IRON_BODY("iron_body", "铁躯"),
    GENIUS("genius", "天才"),
    AGILE("agile", "矫健");

    private final String id;
    private final String displayName;

    InnateTalent(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public Component displayComponent() {
        return Component.m_237115_("talent.jujutsukaisenzone." + id);
    }

    /**
     * Scans values() in order with a case-sensitive match. A null, blank or unknown id gives null,
     * so callers cannot tell missing data from bad data.
     */
    @Nullable
    public static InnateTalent byId(@Nullable String id) {
        if (id == null || id.isBlank()) {
            return null;
        }
        for (InnateTalent talent : values()) {
            if (talent.id.equals(id)) {
                return talent;
            }
        }
        return null;
    }

    /**
     * Returns null for a null or empty pool. Otherwise it indexes the pool with a random value
     * bounded by pool.length, so a talent listed twice gets two slots.
     */
    public static InnateTalent pickEqual(RandomSource random, InnateTalent... pool) {
        if (pool == null || pool.length == 0) {
            return null;
        }
        return pool[random.m_188503_(pool.length)];
    }
}
