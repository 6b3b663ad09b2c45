/*
 * Lists three damage categories for skills, each mapping to a GUI translation key built from its
 * lower-cased name.
 */
package com.caldanor.jujutsukaisenzone.technique.skillset;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * 技能/技法造成的伤害类型。
 */
public enum SkillDamageType {
    MARTIAL,
    TECHNIQUE,
    COMPOSITE;

    private static final String LANG_PREFIX = "gui.jujutsukaisenzone.damage_type.";

    public String translationKey() {
        // Locale.ROOT keeps the key locale-independent; for example, COMPOSITE gives
        // "gui.jujutsukaisenzone.damage_type.composite".
        return LANG_PREFIX + name().toLowerCase(Locale.ROOT);
    }

    public Component displayName() {
        return Component.m_237115_(translationKey());
    }
}
