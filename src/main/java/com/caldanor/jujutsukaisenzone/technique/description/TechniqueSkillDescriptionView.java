/*
 * Carries what a skill detail display needs. The four-argument constructor defaults maintainSkill
 * to false, the case for skills that are not maintained.
 */
package com.caldanor.jujutsukaisenzone.technique.description;

import net.minecraft.network.chat.Component;

/**
 * 术式技能详情展示用的数据块。
 */
public record TechniqueSkillDescriptionView(
		Component displayName,
		int cursedEnergyCost,
		int cooldownSeconds,
		Component description,
		boolean maintainSkill
) {
	public TechniqueSkillDescriptionView(Component displayName, int cursedEnergyCost, int cooldownSeconds, Component description) {
		this(displayName, cursedEnergyCost, cooldownSeconds, description, false);
	}
}
