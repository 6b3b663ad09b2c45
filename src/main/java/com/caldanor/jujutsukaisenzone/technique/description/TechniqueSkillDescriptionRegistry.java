/*
 * Keeps two static maps keyed by skill id, one of argument resolvers and one of variant resolvers.
 * They are ConcurrentHashMaps, so registration and lookup may run on different threads.
 * Registering again for the same id replaces the earlier resolver.
 */
package com.caldanor.jujutsukaisenzone.technique.description;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 技能描述注册表：部分技能描述需要读取玩家当前数值，因此按技能ID注册参数/变体解析器。
 */
public final class TechniqueSkillDescriptionRegistry {
	private static final Map<String, TechniqueSkillDescriptionArgsResolver> RESOLVERS = new ConcurrentHashMap<>();
	private static final Map<String, TechniqueSkillDescriptionVariantResolver> VARIANTS = new ConcurrentHashMap<>();

	private TechniqueSkillDescriptionRegistry() {
	}

	public static void register(String skillId, TechniqueSkillDescriptionArgsResolver resolver) {
		// Null or blank ids and null resolvers are dropped without error, so a later get for that
		// id can still return null.
		if (skillId == null || skillId.isBlank() || resolver == null) {
			return;
		}
		RESOLVERS.put(skillId, resolver);
	}

	public static TechniqueSkillDescriptionArgsResolver get(String skillId) {
		return skillId == null ? null : RESOLVERS.get(skillId);
	}

	public static void registerVariant(String skillId, TechniqueSkillDescriptionVariantResolver resolver) {
		if (skillId == null || skillId.isBlank() || resolver == null) {
			return;
		}
		VARIANTS.put(skillId, resolver);
	}

	public static TechniqueSkillDescriptionVariantResolver getVariant(String skillId) {
		return skillId == null ? null : VARIANTS.get(skillId);
	}

	/**
	 * Consults only the argument resolver map, so a skill with only a variant resolver reports
	 * false.
	 */
	public static boolean has(String skillId) {
		return skillId != null && RESOLVERS.containsKey(skillId);
	}
}
