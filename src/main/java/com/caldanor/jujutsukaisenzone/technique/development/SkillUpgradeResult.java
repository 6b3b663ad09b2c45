/*
 * Lists tryUpgradeSkill's outcomes and builds each one's message component from its lowercased
 * name, so ALREADY_MAX maps to message.jujutsukaisenzone.skill_upgrade.already_max.
 */
package com.caldanor.jujutsukaisenzone.technique.development;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/** Outcome of {@link SkillUpgradeLogic#tryUpgradeSkill}. */
public enum SkillUpgradeResult {
	SUCCESS,
	ALREADY_MAX,
	NOT_UNLOCKED,
	UNKNOWN_SKILL,
	NOT_UPGRADEABLE,
	INSUFFICIENT_VANILLA_XP,
	MISSING_CURSED_OBJECT,
	WRONG_TECHNIQUE;

	public Component toMessage() {
		return Component.m_237115_("message.jujutsukaisenzone.skill_upgrade." + name().toLowerCase(Locale.ROOT));
	}
}
