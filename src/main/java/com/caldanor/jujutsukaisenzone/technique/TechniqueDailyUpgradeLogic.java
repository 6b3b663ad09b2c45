/*
 * Turns technique use into daily level-up rolls for three learned techniques: barrier, seance and
 * strengthen. Each use raises that technique's stored upgrade chance up to
 * MAX_UPGRADE_CHANCE_PERCENT. When checkGameDayEnd sees a later game day, it spends each stored
 * chance on one roll that may promote that technique by a single level. The last processed day is
 * kept only in the barrier technique data, yet it gates all three rolls as well as brain-damage
 * recovery and the shelf day-end hook.
 */
package com.caldanor.jujutsukaisenzone.technique;

import com.caldanor.jujutsukaisenzone.player.BarrierTechniqueLevel;
import com.caldanor.jujutsukaisenzone.player.PlayerBarrierTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerBrainDamageData;
import com.caldanor.jujutsukaisenzone.player.PlayerSeanceTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerStrengthenTechniqueData;
import com.caldanor.jujutsukaisenzone.player.SeanceTechniqueLevel;
import com.caldanor.jujutsukaisenzone.player.SpNodeShelfLogic;
import com.caldanor.jujutsukaisenzone.player.StrengthenTechniqueLevel;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class TechniqueDailyUpgradeLogic {

	/**
	 * Base percentage points that one use adds, before the talent gain adjusts it.
	 */
	public static final int CHANCE_PER_USE_PERCENT = 1;
	/**
	 * Ceiling on the stored chance; with a gain of 1 per use, eight uses in one day reach it.
	 */
	public static final int MAX_UPGRADE_CHANCE_PERCENT = 8;

	private TechniqueDailyUpgradeLogic() {}

	public static void onBarrierTechniqueUsed(ServerPlayer player) {
		if (!PlayerBarrierTechniqueData.hasLearned(player)) {
			return;
		}
		incrementBarrierUpgradeChance(player);
	}

	public static void onSeanceTechniqueUsed(ServerPlayer player) {
		if (!PlayerSeanceTechniqueData.hasLearned(player)) {
			return;
		}
		incrementSeanceUpgradeChance(player);
	}

	public static void onStrengthenTechniqueUsed(ServerPlayer player) {
		if (!PlayerStrengthenTechniqueData.hasLearned(player)) {
			return;
		}
		incrementStrengthenUpgradeChance(player);
	}

	/**
	 * Can be called repeatedly: it does work only when the game day number has moved past the
	 * stored one.
	 */
	public static void checkGameDayEnd(ServerPlayer player) {
		// The day number is the level time divided by 24000 ticks per day, so tick 50000 gives day
		// 2.
		long currentDay = player.f_8924_.m_129783_().m_46468_() / 24000L;
		long lastDay = PlayerBarrierTechniqueData.getLastProcessedGameDay(player);
		// A negative stored day marks a player who was never processed, so the first call only
		// records today and no roll happens before a day has been seen.
		if (lastDay < 0L) {
			PlayerBarrierTechniqueData.setLastProcessedGameDay(player, currentDay);
			return;
		}
		if (currentDay <= lastDay) {
			return;
		}
		// Several skipped days still give a single roll per technique, while brain-damage recovery
		// receives the full day difference.
		resolveBarrierDayEnd(player);
		resolveSeanceDayEnd(player);
		resolveStrengthenDayEnd(player);
		PlayerBrainDamageData.recoverForDaysPassed(player, currentDay - lastDay);
		SpNodeShelfLogic.onDayEnd(player);
		// Recorded last so the same day is not processed twice.
		PlayerBarrierTechniqueData.setLastProcessedGameDay(player, currentDay);
	}

	private static void incrementStrengthenUpgradeChance(ServerPlayer player) {
		if (PlayerStrengthenTechniqueData.getLevel(player) == StrengthenTechniqueLevel.COMPLETE) {
			return;
		}
		int current = PlayerStrengthenTechniqueData.getUpgradeChancePercent(player);
		if (current >= MAX_UPGRADE_CHANCE_PERCENT) {
			return;
		}
		// Clamped to the cap: with 7 stored and a gain of 2, min(8, 9) stores 8.
		int next = Math.min(MAX_UPGRADE_CHANCE_PERCENT, current + InnateTalentData.geniusDailyUpgradeGain(player, CHANCE_PER_USE_PERCENT));
		PlayerStrengthenTechniqueData.setUpgradeChancePercent(player, next);
	}

	private static void resolveStrengthenDayEnd(ServerPlayer player) {
		int chance = PlayerStrengthenTechniqueData.getUpgradeChancePercent(player);
		// The chance is reset before any check, so it is discarded even when the roll fails, the
		// technique is not learned, or it is already complete.
		PlayerStrengthenTechniqueData.setUpgradeChancePercent(player, 0);
		if (chance <= 0 || !PlayerStrengthenTechniqueData.hasLearned(player)) {
			return;
		}
		// The roll is uniform in 0..99 and succeeds when it is below the chance, so a 3% chance
		// succeeds on 0, 1 or 2.
		int roll = player.m_217043_().m_188503_(100);
		if (roll >= chance) {
			return;
		}
		StrengthenTechniqueLevel next = nextStrengthenLevel(PlayerStrengthenTechniqueData.getLevel(player));
		// Null comes from a complete technique or any level outside the two steps, and it ends the
		// method without a message.
		if (next == null) {
			return;
		}
		PlayerStrengthenTechniqueData.setLevel(player, next);
		String levelName = getStrengthenLevelDisplayName(next);
		player.m_213846_(Component.m_237110_("message.jujutsukaisenzone.strengthen_technique.upgraded", levelName));
	}

	/**
	 * Promotion moves one step per success: BEGINNER to MASTERED to COMPLETE.
	 */
	private static StrengthenTechniqueLevel nextStrengthenLevel(StrengthenTechniqueLevel current) {
		return switch (current) {
			case BEGINNER -> StrengthenTechniqueLevel.MASTERED;
			case MASTERED -> StrengthenTechniqueLevel.COMPLETE;
			default -> null;
		};
	}

	/**
	 * This name is the argument of the translated upgrade message; unlisted levels fall back to
	 * the enum name.
	 */
	private static String getStrengthenLevelDisplayName(StrengthenTechniqueLevel level) {
		return switch (level) {
			case BEGINNER -> "初习";
			case MASTERED -> "掌握";
			case COMPLETE -> "完全掌握";
			default -> level.name();
		};
	}

	/**
	 * Same rules as the strengthen counterpart, applied to barrier technique data.
	 */
	private static void incrementBarrierUpgradeChance(ServerPlayer player) {
		if (PlayerBarrierTechniqueData.getLevel(player) == BarrierTechniqueLevel.COMPLETE) {
			return;
		}
		int current = PlayerBarrierTechniqueData.getUpgradeChancePercent(player);
		if (current >= MAX_UPGRADE_CHANCE_PERCENT) {
			return;
		}
		int next = Math.min(MAX_UPGRADE_CHANCE_PERCENT, current + InnateTalentData.geniusDailyUpgradeGain(player, CHANCE_PER_USE_PERCENT));
		PlayerBarrierTechniqueData.setUpgradeChancePercent(player, next);
	}

	/**
	 * Same rules applied to seance technique data.
	 */
	private static void incrementSeanceUpgradeChance(ServerPlayer player) {
		if (PlayerSeanceTechniqueData.getLevel(player) == SeanceTechniqueLevel.COMPLETE) {
			return;
		}
		int current = PlayerSeanceTechniqueData.getUpgradeChancePercent(player);
		if (current >= MAX_UPGRADE_CHANCE_PERCENT) {
			return;
		}
		int next = Math.min(MAX_UPGRADE_CHANCE_PERCENT, current + InnateTalentData.geniusDailyUpgradeGain(player, CHANCE_PER_USE_PERCENT));
		PlayerSeanceTechniqueData.setUpgradeChancePercent(player, next);
	}

	/**
	 * Barrier variant of the day-end roll; it resets, rolls and promotes like the strengthen one,
	 * with its own message key.
	 */
	private static void resolveBarrierDayEnd(ServerPlayer player) {
		int chance = PlayerBarrierTechniqueData.getUpgradeChancePercent(player);
		PlayerBarrierTechniqueData.setUpgradeChancePercent(player, 0);
		if (chance <= 0 || !PlayerBarrierTechniqueData.hasLearned(player)) {
			return;
		}
		int roll = player.m_217043_().m_188503_(100);
		if (roll >= chance) {
			return;
		}
		BarrierTechniqueLevel next = nextBarrierLevel(PlayerBarrierTechniqueData.getLevel(player));
		if (next == null) {
			return;
		}
		PlayerBarrierTechniqueData.setLevel(player, next);
		String levelName = getBarrierLevelDisplayName(next);
		player.m_213846_(Component.m_237110_("message.jujutsukaisenzone.barrier_technique.upgraded", levelName));
	}

	/**
	 * Seance variant of the same day-end roll.
	 */
	private static void resolveSeanceDayEnd(ServerPlayer player) {
		int chance = PlayerSeanceTechniqueData.getUpgradeChancePercent(player);
		PlayerSeanceTechniqueData.setUpgradeChancePercent(player, 0);
		if (chance <= 0 || !PlayerSeanceTechniqueData.hasLearned(player)) {
			return;
		}
		int roll = player.m_217043_().m_188503_(100);
		if (roll >= chance) {
			return;
		}
		SeanceTechniqueLevel next = nextSeanceLevel(PlayerSeanceTechniqueData.getLevel(player));
		if (next == null) {
			return;
		}
		PlayerSeanceTechniqueData.setLevel(player, next);
		String levelName = getSeanceLevelDisplayName(next);
		player.m_213846_(Component.m_237110_("message.jujutsukaisenzone.seance_technique.upgraded", levelName));
	}

	/**
	 * Same one-step promotion chain for barrier levels.
	 */
	private static BarrierTechniqueLevel nextBarrierLevel(BarrierTechniqueLevel current) {
		return switch (current) {
			case BEGINNER -> BarrierTechniqueLevel.MASTERED;
			case MASTERED -> BarrierTechniqueLevel.COMPLETE;
			default -> null;
		};
	}

	/**
	 * Same one-step chain for seance levels.
	 */
	private static SeanceTechniqueLevel nextSeanceLevel(SeanceTechniqueLevel current) {
		return switch (current) {
			case BEGINNER -> SeanceTechniqueLevel.MASTERED;
			case MASTERED -> SeanceTechniqueLevel.COMPLETE;
			default -> null;
		};
	}

	/**
	 * Same names and fallback as the strengthen level names.
	 */
	private static String getBarrierLevelDisplayName(BarrierTechniqueLevel level) {
		return switch (level) {
			case BEGINNER -> "初习";
			case MASTERED -> "掌握";
			case COMPLETE -> "完全掌握";
			default -> level.name();
		};
	}

	private static String getSeanceLevelDisplayName(SeanceTechniqueLevel level) {
		return switch (level) {
			case BEGINNER -> "初习";
			case MASTERED -> "掌握";
			case COMPLETE -> "完全掌握";
			default -> level.name();
		};
	}
}
