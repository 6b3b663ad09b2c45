/*
 * Outcomes of a skill unlock attempt, each turned by toMessage into a translatable message keyed
 * by its lowercase name.
 */
package com.caldanor.jujutsukaisenzone.technique.development;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/** スキル解放試行の結果 */
public enum SkillUnlockResult {
    SUCCESS,
    ALREADY_UNLOCKED,
    NOT_SKILL_NODE,
    UNKNOWN_NODE,
    MISSING_PREREQUISITES,
    CONDITIONS_NOT_MET,
    INSUFFICIENT_INTEL,
    INSUFFICIENT_VANILLA_XP,
    INSUFFICIENT_SP,
    ACTIVE_NOT_MAX_LEVEL,
    WRONG_TECHNIQUE;

    public Component toMessage() {
        // E.g. INSUFFICIENT_SP uses key message.jujutsukaisenzone.skill_unlock.insufficient_sp.
        return Component.m_237115_("message.jujutsukaisenzone.skill_unlock." + name().toLowerCase(Locale.ROOT));
    }
}
