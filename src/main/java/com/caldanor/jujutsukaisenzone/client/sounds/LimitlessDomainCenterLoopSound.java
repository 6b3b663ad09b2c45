/*
 * Looping ambient sound pinned to a fixed world position with LINEAR attenuation. Its per-tick
 * hook is empty, so it never moves or changes after construction. requestStop ends it on demand.
 */
package com.caldanor.jujutsukaisenzone.client.sounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class LimitlessDomainCenterLoopSound extends AbstractTickableSoundInstance {
	public LimitlessDomainCenterLoopSound(SoundEvent soundEvent, double x, double y, double z) {
		super(soundEvent, SoundSource.AMBIENT, RandomSource.m_216327_());
		this.f_119575_ = x;
		this.f_119576_ = y;
		this.f_119577_ = z;
		this.f_119573_ = 0.2F;
		this.f_119574_ = 1.0F;
		this.f_119578_ = true;
		this.f_119580_ = SoundInstance.Attenuation.LINEAR;
		this.f_119582_ = false;
	}

	@Override
	public void m_7788_() {
	}

	/**
	 * The m_7801_ check means repeated calls leave an instance that is already stopped untouched.
	 */
	public void requestStop() {
		if (!this.m_7801_()) {
			this.m_119609_();
		}
	}
}
