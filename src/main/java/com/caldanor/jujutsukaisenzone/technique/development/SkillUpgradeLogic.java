/*
 * Reads, writes and raises per-skill levels kept in a player's persistent data, and turns those
 * levels into damage multipliers through SkillLevelRules. Players get their stored level, and
 * entities that pass AiTechniqueStats.has get a fixed level for any defined skill. canUpgradeSkill
 * and tryUpgradeSkill share one validation sequence. Both use adjustCost, meetsCost and
 * hasAllCursedObjects, and tryUpgradeSkill then charges XP and items, writes the new level and
 * syncs it to the client.
 */
package com.caldanor.jujutsukaisenzone.technique.development;

import com.caldanor.jujutsukaisenzone.entity.combat.AiTechniqueStats;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkill;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Level storage, upgrade validation, and player-side skill upgrades.
 * Entity AI skill levels: {@link AiTechniqueStats}.
 */
public final class SkillUpgradeLogic {
	private SkillUpgradeLogic() {}

	/**
	 * Returns 0 for a null skill or one without a level tag, so callers can read 0 as "no level".
	 * Otherwise the stored value passes through SkillLevelRules.clampLevel, so an out-of-range
	 * stored number comes back within the rules' bounds.
	 */
	public static int getSkillLevel(Player player, TechniqueSkill skill) {
		if (skill == null) {
			return 0;
		}
		String levelTag = skill.levelTag();
		if (levelTag == null || levelTag.isEmpty()) {
			return 0;
		}
		// A skill without a stored level counts as level 1.
		if (!player.getPersistentData().m_128441_(levelTag)) {
			return 1;
		}
		return SkillLevelRules.clampLevel(player.getPersistentData().m_128451_(levelTag));
	}

	/**
	 * Player skill level.
	 * Returns 0 when the skill cannot be resolved.
	 */
	public static int getSkillLevel(Player player, String techniqueId, String skillId) {
		// An unknown technique and skill pair gives 0 here, not the default level 1 that a defined
		// but unstored skill gets.
		return SkillUnlockLogic.findSkillDefinition(techniqueId, skillId)
				.map(skill -> getSkillLevel(player, skill))
				.orElse(0);
	}

	/** Entity-aware level query; AI entities with technique stats use level 5 for known skills. */
	public static int getSkillLevel(@Nullable LivingEntity owner, String techniqueId, String skillId) {
		if (owner instanceof Player player) {
			return getSkillLevel(player, techniqueId, skillId);
		}
		// Non-player owners never read stored data. An entity passing AiTechniqueStats.has gets a
		// fixed 5 for a defined skill and 0 otherwise, and null or other entities fall through to
		// 0.
		if (AiTechniqueStats.has(owner)) {
			return SkillUnlockLogic.findSkillDefinition(techniqueId, skillId).isPresent()
					? 5
					: 0;
		}
		return 0;
	}

	/**
	 * Counts upgrades above the base level: level 1 gives 0 steps and level 3 gives 2. Math.max
	 * holds the 0 returned for unresolved skills at 0 instead of -1.
	 */
	public static int upgradeSteps(Player player, String techniqueId, String skillId) {
		return Math.max(0, getSkillLevel(player, techniqueId, skillId) - 1);
	}

	public static int upgradeSteps(@Nullable LivingEntity owner, String techniqueId, String skillId) {
		return Math.max(0, getSkillLevel(owner, techniqueId, skillId) - 1);
	}

	public static float powerMultiplier(@Nullable LivingEntity owner, String techniqueId, String skillId) {
		int level = getSkillLevel(owner, techniqueId, skillId);
		// Level 0 means the skill or owner could not be resolved, so the multiplier stays neutral
		// at 1.0 rather than passing 0 to SkillLevelRules.
		if (level <= 0) {
			return 1.0F;
		}
		return SkillLevelRules.powerMultiplier(level);
	}

	/** Scales a base damage ratio by the skill's power multiplier. */
	public static float scaleRatio(@Nullable LivingEntity owner, String techniqueId, String skillId, float baseRatio) {
		return baseRatio * powerMultiplier(owner, techniqueId, skillId);
	}

	/**
	 * Does nothing for a skill without a level tag. Otherwise the level is clamped before storing,
	 * so a request past the maximum stores the clamped value.
	 */
	public static void setSkillLevel(Player player, TechniqueSkill skill, int level) {
		String levelTag = skill.levelTag();
		if (levelTag == null || levelTag.isEmpty()) {
			return;
		}
		player.getPersistentData().m_128405_(levelTag, SkillLevelRules.clampLevel(level));
	}

	/** Candidacy check; {@link #tryUpgradeSkill} validates again before upgrading. */
	public static boolean canUpgradeSkill(Player player, String techniqueId, String skillId) {
		if (!SkillUpgradeCostRegistry.isUpgradeable(skillId)) {
			return false;
		}
		Optional<TechniqueSkill> skillOpt = SkillUnlockLogic.findSkillDefinition(techniqueId, skillId);
		if (skillOpt.isEmpty()) {
			return false;
		}
		TechniqueSkill skill = skillOpt.get();
		if (!SkillUnlockLogic.isSkillUnlocked(player, techniqueId, skillId, skill)) {
			return false;
		}
		int level = getSkillLevel(player, skill);
		if (SkillLevelRules.isMaxLevel(level)) {
			return false;
		}
		Optional<SkillUpgradeCost> costOpt = SkillUpgradeCostRegistry.costForNextLevel(skillId, level);
		if (costOpt.isEmpty()) {
			return false;
		}
		// Tests the talent-adjusted cost, the same one tryUpgradeSkill charges, so the candidacy
		// answer matches what an upgrade would actually take.
		return meetsCost(player, adjustCost(player, costOpt.get()));
	}

	public static SkillUpgradeResult tryUpgradeSkill(ServerPlayer player, String techniqueId, String skillId) {
		// The checks run in a fixed order and the first failure is returned. Here a technique
		// other than the player's innate one is rejected before any lookup.
		if (!techniqueId.equals(PlayerTechniqueData.getInnateTechnique(player))) {
			return SkillUpgradeResult.WRONG_TECHNIQUE;
		}
		if (!SkillUpgradeCostRegistry.isUpgradeable(skillId)) {
			return SkillUpgradeResult.NOT_UPGRADEABLE;
		}
		Optional<TechniqueSkill> skillOpt = SkillUnlockLogic.findSkillDefinition(techniqueId, skillId);
		if (skillOpt.isEmpty()) {
			return SkillUpgradeResult.UNKNOWN_SKILL;
		}
		TechniqueSkill skill = skillOpt.get();
		if (skill.levelTag() == null || skill.levelTag().isEmpty()) {
			return SkillUpgradeResult.NOT_UPGRADEABLE;
		}
		if (!SkillUnlockLogic.isSkillUnlocked(player, techniqueId, skillId, skill)) {
			return SkillUpgradeResult.NOT_UNLOCKED;
		}
		int level = getSkillLevel(player, skill);
		if (SkillLevelRules.isMaxLevel(level)) {
			return SkillUpgradeResult.ALREADY_MAX;
		}
		Optional<SkillUpgradeCost> costOpt = SkillUpgradeCostRegistry.costForNextLevel(skillId, level);
		// A missing cost for the next level is reported as ALREADY_MAX, the same result as a level
		// at the rule maximum.
		if (costOpt.isEmpty()) {
			return SkillUpgradeResult.ALREADY_MAX;
		}
		SkillUpgradeCost cost = adjustCost(player, costOpt.get());
		// When creativeFree is true, the whole check-and-deduct block is skipped, but the level
		// still rises and is synced.
		boolean creativeFree = player.m_7500_();
		if (!creativeFree) {
			if (player.f_36078_ < cost.vanillaXpLevels()) {
				return SkillUpgradeResult.INSUFFICIENT_VANILLA_XP;
			}
			// Both requirements are verified before anything is taken, so a failed upgrade leaves
			// XP and inventory unchanged.
			if (!hasAllCursedObjects(player, cost)) {
				return SkillUpgradeResult.MISSING_CURSED_OBJECT;
			}
			if (cost.vanillaXpLevels() > 0) {
				player.m_6749_(-cost.vanillaXpLevels());
			}
			for (SkillUpgradeCost.CursedObjectIngredient ingredient : cost.cursedObjects()) {
				consumeItem(player, ingredient.item().get(), ingredient.count());
			}
		}
		// The level is written only after payment, and the sync follows so the client sees the new
		// stored value.
		setSkillLevel(player, skill, level + 1);
		SkillUnlockLogic.syncLevelsToClient(player);
		return SkillUpgradeResult.SUCCESS;
	}

	public static boolean meetsCost(Player player, SkillUpgradeCost cost) {
		if (player.m_7500_()) {
			return true;
		}
		if (player.f_36078_ < cost.vanillaXpLevels()) {
			return false;
		}
		return hasAllCursedObjects(player, cost);
	}

	public static boolean hasAllCursedObjects(Player player, SkillUpgradeCost cost) {
		for (SkillUpgradeCost.CursedObjectIngredient ingredient : cost.cursedObjects()) {
			// Each ingredient is compared with its total across all inventory slots, so a
			// requirement of 10 is met by stacks of 6 and 4. Two ingredients naming the same item
			// are each checked against that full total separately.
			if (countItem(player, ingredient.item().get()) < ingredient.count()) {
				return false;
			}
		}
		return true;
	}

	public static int countItem(Player player, Item item) {
		int total = 0;
		// Walks every slot index of the inventory and adds the counts of all matching stacks.
		for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
			ItemStack stack = player.m_150109_().m_8020_(i);
			if (stack.m_150930_(item)) {
				total += stack.m_41613_();
			}
		}
		return total;
	}

	/** Applies the genius innate talent's cost halving to the XP levels and every ingredient count. */
	public static SkillUpgradeCost adjustCost(Player player, SkillUpgradeCost cost) {
		// Builds a new cost instead of changing the given one. Each ingredient keeps its item
		// reference, and only its count passes through InnateTalentData.geniusHalveCost.
		int xp = InnateTalentData.geniusHalveCost(player, cost.vanillaXpLevels());
		List<SkillUpgradeCost.CursedObjectIngredient> items = new ArrayList<>();
		for (SkillUpgradeCost.CursedObjectIngredient ingredient : cost.cursedObjects()) {
			items.add(new SkillUpgradeCost.CursedObjectIngredient(
					ingredient.item(), InnateTalentData.geniusHalveCost(player, ingredient.count())));
		}
		return new SkillUpgradeCost(xp, items);
	}

	private static void consumeItem(Player player, Item item, int amount) {
		int remaining = amount;
		// Takes from slots in index order and stops once remaining reaches 0. If fewer items exist
		// than the amount, the loop ends with remaining above 0 and nothing else happens, which is
		// why tryUpgradeSkill checks hasAllCursedObjects first.
		for (int i = 0; i < player.m_150109_().m_6643_() && remaining > 0; i++) {
			ItemStack stack = player.m_150109_().m_8020_(i);
			if (stack.m_150930_(item)) {
				int take = Math.min(remaining, stack.m_41613_());
				stack.m_41774_(take);
				remaining -= take;
			}
		}
		// The follow-up call on the player's menu is made only for a ServerPlayer; other Player
		// instances just have their stacks shrunk.
		if (player instanceof ServerPlayer serverPlayer) {
			serverPlayer.f_36095_.m_38946_();
		}
	}
}
