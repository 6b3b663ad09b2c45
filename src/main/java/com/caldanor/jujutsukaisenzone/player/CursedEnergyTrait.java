/*
 * Maps each trait to a lowercase storage id and a translation key built from that id. Lookups go
 * through find, which normalizes the input, while byId wraps find and falls back to NORMAL.
 */
package com.caldanor.jujutsukaisenzone.player;

import java.util.Locale;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * 咒力特质。玩家持有一种（默认 {@link #NORMAL}），咒物实例也带一种；SE 要求两者一致。
 */
public enum CursedEnergyTrait {

    /** 无特质。 */
    NORMAL,
    /** 电。 */
    ELECTRIC,
    /** 火。 */
    FIRE,
    /** 冰。 */
    FROST;

    /** 翻译键前缀（后缀={@link #id()}）。 */
    private static final String LANG_PREFIX = "gui.jujutsukaisenzone.cursed_energy_trait.";

    /** 存档键：小写 name。 */
    public String id() { return name().toLowerCase(Locale.ROOT); }

    public String translationKey() { return LANG_PREFIX + id(); }

    public Component displayName() { return Component.m_237115_(translationKey()); }

    /** 按键反查；未知 / 空 → {@link #NORMAL}。 */
    public static CursedEnergyTrait byId(String id) {
        CursedEnergyTrait trait = find(id);
        // Because byId falls back to NORMAL, it never returns null, unlike find.
        return trait == null ? NORMAL : trait;
    }

    /** 按键反查；未知 / 空 → {@code null}。 */
    @Nullable
    public static CursedEnergyTrait find(String id) {
        if (id == null || id.isBlank()) return null;
        // Trimming and lowercasing first lets " Fire " match FIRE, whose id() is "fire".
        String normalized = id.trim().toLowerCase(Locale.ROOT);
        for (CursedEnergyTrait trait : values()) {
            if (trait.id().equals(normalized)) return trait;
        }
        return null;
    }
}
