/*
 * Callback that chooses, for a player and skill, which description and brief keys and arguments
 * apply.
 */
package com.caldanor.jujutsukaisenzone.technique.description;

import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkill;

import net.minecraft.world.entity.player.Player;

public interface TechniqueSkillDescriptionVariantResolver {
	TechniqueSkillDescriptionVariant resolve(Player player, String skillId, TechniqueSkill skill);
}
