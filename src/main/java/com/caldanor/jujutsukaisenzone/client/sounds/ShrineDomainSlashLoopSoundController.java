/*
 * Tracks one ShrineDomainSlashLoopSound per caster UUID on the client. start plays a new loop only
 * when none is recorded for that caster. stop removes the record, asks the sound to stop, and also
 * hands it to m_120399_ on the same object whose m_120367_ started it.
 */
package com.caldanor.jujutsukaisenzone.client.sounds;

import com.caldanor.jujutsukaisenzone.registry.ModSounds;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;

public final class ShrineDomainSlashLoopSoundController {
	private static final Map<UUID, ShrineDomainSlashLoopSound> ACTIVE = new ConcurrentHashMap<>();

	private ShrineDomainSlashLoopSoundController() {
	}

	public static void start(UUID casterUuid) {
		// Unlike the centre-ambient controller, a second start for an active caster is ignored
		// rather than restarting the loop, so stop must run before a new loop can begin.
		if (ACTIVE.containsKey(casterUuid)) {
			return;
		}
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null) {
			return;
		}
		SoundEvent soundEvent = ModSounds.SHRINE_SLASH.get();
		if (soundEvent == null) {
			return;
		}
		ShrineDomainSlashLoopSound sound = new ShrineDomainSlashLoopSound(soundEvent);
		ACTIVE.put(casterUuid, sound);
		mc.m_91106_().m_120367_(sound);
	}

	public static void stop(UUID casterUuid) {
		ShrineDomainSlashLoopSound sound = ACTIVE.remove(casterUuid);
		if (sound != null) {
			sound.requestStop();
			Minecraft.m_91087_().m_91106_().m_120399_(sound);
		}
	}
}
