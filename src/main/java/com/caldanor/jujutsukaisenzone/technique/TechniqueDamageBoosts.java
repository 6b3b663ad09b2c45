/*
 * Keeps pending damage bonuses in a static map keyed by player UUID. push adds to the bonus for
 * one damage type, and consume sums and removes the matching entries when a hit resolves. clear
 * drops everything stored for a player.
 */
package com.caldanor.jujutsukaisenzone.technique;

import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Transient (never persisted) per-player damage bonuses, kept per
 * {@link SkillDamageType}. A bonus is removed when consumed; a
 * {@link SkillDamageType#COMPOSITE} hit consumes the bonuses of every type.
 */
public final class TechniqueDamageBoosts {

	private static final Map<UUID, EnumMap<SkillDamageType, Float>> PENDING = new HashMap<>();

	private TechniqueDamageBoosts() {}

	public static void push(ServerPlayer player, SkillDamageType type, float bonus) {
		// Zero or negative bonuses are ignored, so they never cancel stored ones.
		if (bonus <= 0.0F) {
			return;
		}
		// Repeated pushes for one type add up: 0.2 then 0.3 leaves 0.5 pending.
		PENDING.computeIfAbsent(player.m_20148_(), id -> new EnumMap<>(SkillDamageType.class)).merge(type, bonus, Float::sum);
	}

	public static float consume(ServerPlayer player, SkillDamageType resolvedType) {
		EnumMap<SkillDamageType, Float> boosts = PENDING.get(player.m_20148_());
		if (boosts == null || boosts.isEmpty()) {
			return 0.0F;
		}
		float total = 0.0F;
		if (resolvedType == SkillDamageType.COMPOSITE) {
			for (SkillDamageType type : SkillDamageType.values()) {
				Float bonus = boosts.remove(type);
				if (bonus != null) {
					total += bonus;
				}
			}
		} else {
			Float bonus = boosts.remove(resolvedType);
			if (bonus != null) {
				total += bonus;
			}
		}
		// Empty per-player maps are dropped, so the outer map does not keep an entry for every
		// player ever boosted.
		if (boosts.isEmpty()) {
			PENDING.remove(player.m_20148_());
		}
		return total;
	}

	public static void clear(ServerPlayer player) {
		PENDING.remove(player.m_20148_());
	}
}
