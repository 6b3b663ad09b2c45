/*
 * Pairs a description key and its format arguments with a brief key. The compact constructor turns
 * null arguments into an empty array and otherwise stores a clone, so later edits to the caller's
 * array are not seen.
 */
package com.caldanor.jujutsukaisenzone.technique.description;

public record TechniqueSkillDescriptionVariant(
		String descriptionKey,
		Object[] descriptionArgs,
		String briefKey
) {
	public TechniqueSkillDescriptionVariant {
		descriptionArgs = descriptionArgs == null ? new Object[0] : descriptionArgs.clone();
	}

	public static TechniqueSkillDescriptionVariant of(String descriptionKey, String briefKey, Object... descriptionArgs) {
		return new TechniqueSkillDescriptionVariant(descriptionKey, descriptionArgs, briefKey);
	}
}
