/*
 * Builds translation keys for technique skill text: fixed gui keys for cost, cooldown, toggle and
 * skill-tree tags, plus per-skill description and brief keys derived from the skill id. The
 * two-argument forms pass the base key through withSuffix, so one optional variant suffix selects
 * an alternative text while a missing suffix keeps the plain key.
 */
package com.caldanor.jujutsukaisenzone.technique.description;

/**
 * 术式技能描述 key 的统一入口。
 * <p>
 * 本类只封装“文案 key 如何命名、后缀如何拼接”这一件事，不负责读取配置，也不负责具体参数计算。
 */
public final class TechniqueSkillDescriptionKeys {
	private static final String SKILL_PREFIX = "skill.jujutsukaisenzone.";

	/** 咒力消耗文案。 */
	public static final String COST = "gui.jujutsukaisenzone.skill.cost";
	/** 维持技能的消耗文案。 */
	public static final String MAINTAIN_COST = "gui.jujutsukaisenzone.skill.maintain_cost";
	/** 切换类技能文案。 */
	public static final String TOGGLE = "gui.jujutsukaisenzone.skill.toggle";
	/** 冷却文案。 */
	public static final String COOLDOWN = "gui.jujutsukaisenzone.skill.cooldown";
	/** 技能树中的机制技能标签。 */
	public static final String MECHANIC_SKILL_TAG = "gui.jujutsukaisenzone.skill_tree.mechanic_skill_tag";
	/** 技能树中的领域展开标签。 */
	public static final String DOMAIN_EXPANSION_TAG = "gui.jujutsukaisenzone.skill_tree.domain_expansion_tag";
	/** 技能树中的无暴击标签。 */
	public static final String NO_CRIT_TAG = "gui.jujutsukaisenzone.skill_tree.no_crit_tag";
	public static final String SHIFT_FOR_DETAILS = "gui.jujutsukaisenzone.skill.shift_for_details";

	private TechniqueSkillDescriptionKeys() {
	}

	/** 技能主详情文本：skill.jujutsukaisenzone.<skillId>.desc。 */
	public static String description(String skillId) {
		// For skillId "fire" this gives "skill.jujutsukaisenzone.fire.desc". The id is
		// concatenated as is, so a null id becomes the text "null".
		return SKILL_PREFIX + skillId + ".desc";
	}

	/** 技能主详情基础文本：skill.jujutsukaisenzone.<skillId>.desc_<suffix>。base 类传 null 或空字符串。 */
	public static String description(String skillId, String variantSuffix) {
		return withSuffix(description(skillId), variantSuffix);
	}

	/** 技能 Tooltip 短描述：skill.jujutsukaisenzone.<skillId>.brief。 */
	public static String brief(String skillId) {
		return SKILL_PREFIX + skillId + ".brief";
	}

	/** 技能 Tooltip 短描述基础文本：skill.jujutsukaisenzone.<skillId>.brief_<suffix>。base 类传 null 或空字符串。 */
	public static String brief(String skillId, String variantSuffix) {
		return withSuffix(brief(skillId), variantSuffix);
	}

	private static String withSuffix(String baseKey, String variantSuffix) {
		// isBlank treats whitespace-only suffixes as absent too. For example, description("fire",
		// "charged") gives "skill.jujutsukaisenzone.fire.desc_charged", while a suffix of "  "
		// gives "skill.jujutsukaisenzone.fire.desc".
		return variantSuffix == null || variantSuffix.isBlank() ? baseKey : baseKey + "_" + variantSuffix;
	}
}
