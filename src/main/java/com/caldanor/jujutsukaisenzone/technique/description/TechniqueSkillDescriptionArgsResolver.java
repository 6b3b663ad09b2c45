/*
 * Callback that turns a player's current values into format arguments for one skill's localized
 * description.
 */
package com.caldanor.jujutsukaisenzone.technique.description;

import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkill;

import net.minecraft.world.entity.player.Player;

/**
 * 技能描述参数解析器：把当前玩家数值翻译成本地化参数，给描述文本里已存在的 %s / %d 等动态值使用。
 */
public interface TechniqueSkillDescriptionArgsResolver {
	Object[] resolve(Player player, String skillId, TechniqueSkill skill);
}
