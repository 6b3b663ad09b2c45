/*
 * Keeps a thread-safe map from player UUID to that player's last known mimicry state. apply
 * records it, getProfile resolves an active character through MimicryCharacterRegistry, and remove
 * drops the player.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.player.mimicry.MimicryCharacterRegistry;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** 客户端缓存的各玩家模仿状态。 */
public final class MimicryClientState {
	public record Entry(boolean active, String characterId) {
	}

	private static final Map<UUID, Entry> CACHE = new ConcurrentHashMap<>();

	private MimicryClientState() {
	}

	/**
	 * An inactive player is stored as (false, "") rather than removed, so a cached entry does not
	 * by itself mean the player is mimicking. A null UUID is rejected by ConcurrentHashMap.
	 */
	public static void apply(UUID playerUuid, boolean active, String characterId) {
		if (!active) {
			CACHE.put(playerUuid, new Entry(false, ""));
			return;
		}
		// A null character id is stored as empty, so getProfile treats it as no profile.
		CACHE.put(playerUuid, new Entry(true, characterId == null ? "" : characterId));
	}

	public static Optional<MimicryCharacterRegistry.MimicryProfile> getProfile(UUID playerUuid) {
		Entry entry = CACHE.get(playerUuid);
		// A missing, inactive or blank entry gives empty without asking the registry.
		if (entry == null || !entry.active || entry.characterId.isBlank()) {
			return Optional.empty();
		}
		return MimicryCharacterRegistry.getProfile(entry.characterId);
	}

	public static void remove(UUID playerUuid) {
		CACHE.remove(playerUuid);
	}
}
