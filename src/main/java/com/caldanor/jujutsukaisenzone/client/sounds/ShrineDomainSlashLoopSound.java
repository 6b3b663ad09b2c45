/*
 * Looping sound in the PLAYERS category with attenuation NONE, so its loudness does not fall off
 * with distance and it needs no coordinates. Its tick hook is empty, and requestStop calls
 * m_119609_ only when m_7801_ returns false.
 */
package com.caldanor.jujutsukaisenzone.client.sounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class ShrineDomainSlashLoopSound extends AbstractTickableSoundInstance {
	public ShrineDomainSlashLoopSound(SoundEvent soundEvent) {
		super(soundEvent, SoundSource.PLAYERS, RandomSource.m_216327_());
		this.f_119573_ = 1.0F;
		this.f_119574_ = 1.0F;
		this.f_119578_ = true;
		this.f_119582_ = true;
		this.f_119580_ = SoundInstance.Attenuation.NONE;
	}

	@Override
	public void m_7788_() {
	}

	public void requestStop() {
		if (!this.m_7801_()) {
			this.m_119609_();
		}
	}
}
