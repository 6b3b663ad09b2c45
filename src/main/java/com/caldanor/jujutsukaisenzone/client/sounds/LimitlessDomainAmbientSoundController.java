/*
 * Keeps at most one looping centre-ambient sound per caster UUID on the client. start builds a
 * LimitlessDomainCenterLoopSound at the given coordinates, records it in the shared map and passes
 * it to m_120367_. stop removes the entry and asks that sound to end.
 */
package com.caldanor.jujutsukaisenzone.client.sounds;

import com.caldanor.jujutsukaisenzone.registry.ModSounds;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;

public final class LimitlessDomainAmbientSoundController {
	/**
	 * Concurrent map keyed by caster UUID; an entry exists from start until the matching stop.
	 */
	private static final Map<UUID, LimitlessDomainCenterLoopSound> ACTIVE = new ConcurrentHashMap<>();

	private LimitlessDomainAmbientSoundController() {
	}

	public static void start(UUID casterUuid, double x, double y, double z) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null) {
			return;
		}
		SoundEvent soundEvent = ModSounds.LIMITLESS_DOMAIN_CENTER_AMBIENT.get();
		if (soundEvent == null) {
			return;
		}
		// Stopping first means a repeated start for the same caster replaces the old loop instead
		// of leaving it playing untracked.
		stop(casterUuid);
		LimitlessDomainCenterLoopSound sound = new LimitlessDomainCenterLoopSound(soundEvent, x, y, z);
		ACTIVE.put(casterUuid, sound);
		mc.m_91106_().m_120367_(sound);
	}

	public static void stop(UUID casterUuid) {
		LimitlessDomainCenterLoopSound sound = ACTIVE.remove(casterUuid);
		if (sound != null) {
			sound.requestStop();
		}
	}
}
