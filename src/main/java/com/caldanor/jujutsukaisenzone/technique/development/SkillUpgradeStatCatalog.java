/*
 * Builds before-and-after stat rows for a skill's level change, selected by skill id. linesFor
 * clamps both levels and picks a base value for the skill, either a literal or one resolved from
 * SkillCombatConfigRegistry. It then passes that value to one of four row builders. Two of them
 * scale by SkillLevelRules.powerMultiplier, and two grow by a fixed amount for each level above 1.
 * An unknown id or an unchanged level yields an empty list.
 */
package com.caldanor.jujutsukaisenzone.technique.development;

import com.caldanor.jujutsukaisenzone.technique.SkillDamageResolver;
import com.caldanor.jujutsukaisenzone.technique.config.SkillCombatConfigRegistry;
import com.caldanor.jujutsukaisenzone.technique.description.TechniqueSkillStatFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.IntFunction;

import net.minecraft.network.chat.Component;

/**
 * Before → after stat lines for the skill upgrade dialog, scaled via {@link SkillLevelRules}.
 */
public final class SkillUpgradeStatCatalog {
	private SkillUpgradeStatCatalog() {}

	/**
	 * One dialog row: a label component plus pre-formatted text for the old level (from) and the
	 * new level (to).
	 */
	public record Line(Component label, String from, String to) {}

	public static List<Line> linesFor(String skillId, int oldLevel, int newLevel) {
		// Clamping happens before the equality test, so two out-of-range levels that clamp to the
		// same value produce no rows.
		int fromLv = SkillLevelRules.clampLevel(oldLevel);
		int toLv = SkillLevelRules.clampLevel(newLevel);
		List<Line> lines = new ArrayList<>();
		if (skillId == null || fromLv == toLv) {
			return lines;
		}

		// A few damage bases are looked up from SkillCombatConfigRegistry's "damage" key at call
		// time. The others are literals in this switch and must be edited here to change what the
		// dialog shows.
		switch (skillId) {
			case "limitless_blue" -> lines.add(ratioLine("gui.jujutsukaisenzone.skill_upgrade.stat.damage",
					SkillCombatConfigRegistry.resolveFloat("limitless_blue", "damage", null), fromLv, toLv));
			case "limitless_purple" -> lines.add(ratioLine("gui.jujutsukaisenzone.skill_upgrade.stat.tick_damage",
					20.0F, fromLv, toLv));
			case "limitless_remote_murasaki" -> lines.add(ratioLine("gui.jujutsukaisenzone.skill_upgrade.stat.tick_damage",
					20.0F, fromLv, toLv));
			case "shrine_kai" -> lines.add(ratioLine("gui.jujutsukaisenzone.skill_upgrade.stat.damage",
					SkillCombatConfigRegistry.resolveFloat("shrine_kai", "damage", null), fromLv, toLv));
			case "shrine_kai_flyobj" -> lines.add(ratioLine("gui.jujutsukaisenzone.skill_upgrade.stat.damage",
					SkillCombatConfigRegistry.resolveFloat("shrine_kai_flyobj", "damage", null), fromLv, toLv));
			case "shrine_hachi" -> lines.add(ratioLine("gui.jujutsukaisenzone.skill_upgrade.stat.damage",
					SkillCombatConfigRegistry.resolveFloat("shrine_hachi", "damage", null), fromLv, toLv));
			case "shrine_fuga" -> lines.add(ratioLine("gui.jujutsukaisenzone.skill_upgrade.stat.tick_damage",
					20.0F, fromLv, toLv));
			case "judgment_gavel" -> {
				lines.add(ratioLine("gui.jujutsukaisenzone.skill_upgrade.stat.gavel_projectile", 0.3F, fromLv, toLv));
				lines.add(powerLine("gui.jujutsukaisenzone.skill_upgrade.stat.gavel_explosion", 1.5F, fromLv, toLv));
			}
			case "judgment_trial" -> {
				// Example: guilty chance from level 1 to level 3 reads 10% then 14% (10 + 2 × 2).
				lines.add(flatLine("gui.jujutsukaisenzone.skill_upgrade.stat.guilty_chance", 10, 2, fromLv, toLv,
						SkillUpgradeStatCatalog::percentText));
				lines.add(flatLine("gui.jujutsukaisenzone.skill_upgrade.stat.death_chance", 20, 2, fromLv, toLv,
						SkillUpgradeStatCatalog::percentText));
				lines.add(flatLine("gui.jujutsukaisenzone.skill_upgrade.stat.lock_range", 32, 2, fromLv, toLv,
						SkillUpgradeStatCatalog::blocksText));
			}
			case "judgment_accuse" -> {
				lines.add(flatLine("gui.jujutsukaisenzone.skill_upgrade.stat.evidence_chance", 30, 3, fromLv, toLv,
						SkillUpgradeStatCatalog::percentText));
				lines.add(flatLine("gui.jujutsukaisenzone.skill_upgrade.stat.target_range", 32, 2, fromLv, toLv,
						SkillUpgradeStatCatalog::blocksText));
			}
			case "judgment_view_file" -> lines.add(flatLine("gui.jujutsukaisenzone.skill_upgrade.stat.target_range",
					32, 2, fromLv, toLv, SkillUpgradeStatCatalog::blocksText));
			case "love_rendezvous_star_mark" -> lines.add(ratioLine("gui.jujutsukaisenzone.skill_upgrade.stat.detonation",
					1.1F, fromLv, toLv));
			case "love_rendezvous_star_flight" -> {
				lines.add(ratioLine("gui.jujutsukaisenzone.skill_upgrade.stat.ram_damage", 0.6F, fromLv, toLv));
				lines.add(ratioLine("gui.jujutsukaisenzone.skill_upgrade.stat.path_damage", 0.3F, fromLv, toLv));
			}
			case "ratio_mark" -> {
				lines.add(flatLine("gui.jujutsukaisenzone.skill_upgrade.stat.spot_duration", 8, 1, fromLv, toLv,
						SkillUpgradeStatCatalog::secondsText));
				// Example: spot crit from level 1 to level 2 reads ×1.50 then ×1.55.
				lines.add(multLine("gui.jujutsukaisenzone.skill_upgrade.stat.spot_crit", 1.5F, 0.05F, fromLv, toLv));
			}
			case "ratio_ichimonji" -> lines.add(ratioLine("gui.jujutsukaisenzone.skill_upgrade.stat.hit_damage",
					0.25F, fromLv, toLv));
			case "ratio_impact" -> lines.add(ratioLine("gui.jujutsukaisenzone.skill_upgrade.stat.damage",
					0.3F, fromLv, toLv));
			case "ratio_collapse" -> lines.add(ratioLine("gui.jujutsukaisenzone.skill_upgrade.stat.debris_damage",
					0.25F, fromLv, toLv));
			case "ratio_overtime" -> lines.add(multLine("gui.jujutsukaisenzone.skill_upgrade.stat.overtime_damage",
					1.1F, 0.02F, fromLv, toLv));
			case "ratio_absolution" -> {
				lines.add(ratioLine("gui.jujutsukaisenzone.skill_upgrade.stat.damage", 0.9F, fromLv, toLv));
				lines.add(ratioLine("gui.jujutsukaisenzone.skill_upgrade.stat.impact_damage", 0.3F, fromLv, toLv));
			}
			case "hand_shadow" -> lines.add(flatLine("gui.jujutsukaisenzone.skill_upgrade.stat.invis_duration",
					3, 1, fromLv, toLv, SkillUpgradeStatCatalog::secondsText));
			// Ids without a case add nothing, leaving the list empty.
			default -> {}
		}
		return lines;
	}

	/**
	 * Uses the same base times powerMultiplier(level) product that SkillUpgradeLogic.scaleRatio
	 * applies for a skill's owner, formatted by SkillDamageResolver.ratioText.
	 */
	private static Line ratioLine(String labelKey, float baseRatio, int fromLv, int toLv) {
		return new Line(
				Component.m_237115_(labelKey),
				SkillDamageResolver.ratioText(baseRatio * SkillLevelRules.powerMultiplier(fromLv)),
				SkillDamageResolver.ratioText(baseRatio * SkillLevelRules.powerMultiplier(toLv)));
	}

	/**
	 * Same scaling as ratioLine, but shown as a plain number through TechniqueSkillStatFormat. The
	 * gavel explosion row uses it.
	 */
	private static Line powerLine(String labelKey, float base, int fromLv, int toLv) {
		return new Line(
				Component.m_237115_(labelKey),
				TechniqueSkillStatFormat.formatNumber(base * SkillLevelRules.powerMultiplier(fromLv)),
				TechniqueSkillStatFormat.formatNumber(base * SkillLevelRules.powerMultiplier(toLv)));
	}

	/**
	 * Level 1 shows the base value, and each further level adds perStep. Locale.ROOT keeps the
	 * decimal separator a dot, so ratio_overtime from level 2 to level 4 reads ×1.12 then ×1.16.
	 */
	private static Line multLine(String labelKey, float base, float perStep, int fromLv, int toLv) {
		float from = base + perStep * (fromLv - 1);
		float to = base + perStep * (toLv - 1);
		return new Line(
				Component.m_237115_(labelKey),
				"×" + String.format(Locale.ROOT, "%.2f", from),
				"×" + String.format(Locale.ROOT, "%.2f", to));
	}

	/**
	 * Integer counterpart of multLine. The format function adds the unit, so evidence chance at
	 * levels 1 and 2 reads 30% then 33%.
	 */
	private static Line flatLine(String labelKey, int base, int perStep, int fromLv, int toLv,
			IntFunction<String> format) {
		return new Line(
				Component.m_237115_(labelKey),
				format.apply(base + perStep * (fromLv - 1)),
				format.apply(base + perStep * (toLv - 1)));
	}

	private static String percentText(int value) {
		return value + "%";
	}

	private static String blocksText(int value) {
		// The unit text is appended straight after the number with no space added, so any
		// separator must come from the translation.
		return value + Component.m_237115_("gui.jujutsukaisenzone.skill_upgrade.unit.blocks").getString();
	}

	private static String secondsText(int value) {
		return value + Component.m_237115_("gui.jujutsukaisenzone.skill_upgrade.unit.seconds").getString();
	}
}
