package com.caldanor.jujutsukaisenzone.technique;

import com.caldanor.jujutsukaisenzone.player.JjkzPlayerDataStorage;
import com.caldanor.jujutsukaisenzone.technique.commonskill.CommonTechniqueSkillRegistry;
import com.caldanor.jujutsukaisenzone.technique.skillset.IInnateTechniqueSkillSet;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkill;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkillSetRegistry;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSpecialMove;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Per-caster white-list / black-list of target UUIDs that restricts which
 * entities technique skill hits may strike. Players keep the state in
 * {@link JjkzPlayerDataStorage}; other entities keep it in their persistent data.
 */
public final class TechniqueAtkObjShackle {

	public static final String MODE_WL = "wl";
	public static final String MODE_BL = "bl";

	public static final float DAMAGE_FACTOR = 0.8F;

	public static final String TAG_MODE = "jujutsukaisenzone_technique_atk_obj_mode";
	public static final String TAG_IDS = "jujutsukaisenzone_technique_atk_obj_ids";

	private TechniqueAtkObjShackle() {}

	/**
	 * Only the exact strings "wl" and "bl" count as active; an empty or any other stored mode
	 * leaves hits unrestricted.
	 */
	public static boolean isActive(@Nullable LivingEntity caster) {
		if (caster == null) {
			return false;
		}
		String mode = getMode(caster);
		return MODE_WL.equals(mode) || MODE_BL.equals(mode);
	}

	public static String getMode(@Nullable LivingEntity caster) {
		if (caster instanceof ServerPlayer serverPlayer) {
			String mode = JjkzPlayerDataStorage.get(serverPlayer).getOrCreate(serverPlayer).techniqueAtkObjMode;
			// A null mode in the player entry reads as empty, so it counts as inactive.
			return mode == null ? "" : mode;
		}
		if (caster == null) {
			return "";
		}
		// A missing tag reads as an empty string, so entities that never had a list are inactive.
		return caster.getPersistentData().m_128461_(TAG_MODE);
	}

	/**
	 * The listed target UUIDs, read from the player data entry (players) or
	 * the persistent NBT string list (other entities); malformed entries are skipped.
	 */
	public static Set<UUID> getIds(@Nullable LivingEntity caster) {
		if (caster instanceof ServerPlayer serverPlayer) {
			// Returns a fresh set each call, so callers cannot change the stored ids through it.
			return new LinkedHashSet<>(JjkzPlayerDataStorage.get(serverPlayer).getOrCreate(serverPlayer).techniqueAtkObjIds);
		}
		LinkedHashSet<UUID> result = new LinkedHashSet<>();
		if (caster == null) {
			return result;
		}
		// Type 8 is the NBT string tag id. A missing key or a list of another type reads as an
		// empty list.
		ListTag list = caster.getPersistentData().m_128437_(TAG_IDS, 8);
		for (int i = 0; i < list.size(); i++) {
			try {
				// A malformed UUID string is skipped on its own, so the rest of the list still
				// loads.
				result.add(UUID.fromString(list.m_128778_(i)));
			} catch (IllegalArgumentException ignored) {
			}
		}
		return result;
	}

	/** Replaces the stored mode and list; any mode other than white-list is stored as black-list. */
	public static void replace(LivingEntity caster, String mode, Collection<UUID> ids) {
		// Same level guard as clear; when it fails nothing is written.
		if (caster == null || caster.m_9236_().f_46443_) {
			return;
		}
		// Null, typos and anything else become black-list, so replace always leaves the shackle
		// active; only clear turns it off.
		String normalizedMode = MODE_WL.equals(mode) ? MODE_WL : MODE_BL;
		LinkedHashSet<UUID> copy = new LinkedHashSet<>();
		if (ids != null) {
			for (UUID id : ids) {
				// Null ids are dropped and duplicates collapse. The first-seen order is kept.
				if (id != null) {
					copy.add(id);
				}
			}
		}
		write(caster, normalizedMode, copy);
	}

	public static void clear(LivingEntity caster) {
		if (caster == null || caster.m_9236_().f_46443_) {
			return;
		}
		// An empty mode marks the caster inactive. For non-players, write removes both tags
		// instead of storing empties.
		write(caster, "", new LinkedHashSet<>());
	}

	/**
	 * Whether a technique skill hit on {@code target} must be skipped: in
	 * white-list mode unlisted targets are skipped, in black-list mode listed ones.
	 */
	public static boolean shouldSkipHit(@Nullable LivingEntity caster, @Nullable LivingEntity target, @Nullable SkillDamageType damageType, @Nullable String skillId) {
		// Non-table hits, an inactive caster and a null target are never skipped.
		if (!isTechniqueSkillTableHit(damageType, skillId) || !isActive(caster) || target == null) {
			return false;
		}
		boolean listed = getIds(caster).contains(target.m_20148_());
		// isActive already limited the mode to wl or bl, so the else branch is black-list.
		if (MODE_WL.equals(getMode(caster))) {
			return !listed;
		} else {
			return listed;
		}
	}

	/**
	 * Applies to every table hit while the shackle is active, whether or not the target is listed.
	 */
	public static boolean shouldReduceDamage(@Nullable LivingEntity caster, @Nullable SkillDamageType damageType, @Nullable String skillId) {
		return isTechniqueSkillTableHit(damageType, skillId) && isActive(caster);
	}

	/**
	 * Whether a {@link SkillDamageType#TECHNIQUE} hit comes from a skill in the
	 * technique skill tables, either directly or through its skill family id.
	 */
	public static boolean isTechniqueSkillTableHit(@Nullable SkillDamageType damageType, @Nullable String skillId) {
		if (damageType != SkillDamageType.TECHNIQUE || skillId == null || skillId.isBlank()) {
			return false;
		}
		if (isTechniqueSkillTableId(skillId)) {
			return true;
		}
		String familyBase = NarrativeSkillFamilies.resolveFamilyId(skillId);
		// The family id is checked only when it differs from the skill id, which avoids repeating
		// the direct lookup.
		return familyBase != null && !familyBase.equals(skillId) && isTechniqueSkillTableId(familyBase);
	}

	/**
	 * Whether the id is a registered common technique skill, or a configurable
	 * skill, special move (variant or base) or mechanic skill of any registered technique.
	 */
	private static boolean isTechniqueSkillTableId(String skillId) {
		// Scans every registered technique on each call, so the cost grows with the number of
		// registered skills.
		if (CommonTechniqueSkillRegistry.isRegistered(skillId)) {
			return true;
		}
		for (String techniqueId : TechniqueSkillSetRegistry.getRegisteredTechniqueIds()) {
			IInnateTechniqueSkillSet skillSet = TechniqueSkillSetRegistry.get(techniqueId).orElse(null);
			if (skillSet == null) {
				continue;
			}
			for (TechniqueSkill skill : skillSet.getConfigurableSkills()) {
				if (skillId.equals(skill.skillId())) {
					return true;
				}
				// A special move matches on either its variant id or its base skill id.
				for (TechniqueSpecialMove move : skillSet.getSpecialMoves(skill.skillId())) {
					if (skillId.equals(move.variantId()) || skillId.equals(move.baseSkillId())) {
						return true;
					}
				}
			}
			for (TechniqueSkill skill : skillSet.getMechanicSkills()) {
				if (skillId.equals(skill.skillId())) {
					return true;
				}
			}
		}
		return false;
	}

	private static void write(LivingEntity caster, String mode, LinkedHashSet<UUID> ids) {
		if (caster instanceof ServerPlayer serverPlayer) {
			JjkzPlayerDataStorage storage = JjkzPlayerDataStorage.get(serverPlayer);
			JjkzPlayerDataStorage.PlayerDataEntry entry = storage.getOrCreate(serverPlayer);
			entry.techniqueAtkObjMode = mode == null ? "" : mode;
			entry.techniqueAtkObjIds.clear();
			entry.techniqueAtkObjIds.addAll(ids);
			storage.m_77762_();
			return;
		}
		CompoundTag tag = caster.getPersistentData();
		// Both keys are removed rather than stored empty. Afterwards getMode reads "" and getIds
		// reads an empty set.
		if (mode == null || mode.isEmpty()) {
			tag.m_128473_(TAG_MODE);
			tag.m_128473_(TAG_IDS);
			return;
		}
		tag.m_128359_(TAG_MODE, mode);
		ListTag list = new ListTag();
		for (UUID id : ids) {
			// Ids are stored as strings; getIds parses them back with UUID.fromString.
			list.add(StringTag.m_129297_(id.toString()));
		}
		tag.m_128365_(TAG_IDS, list);
	}
}
