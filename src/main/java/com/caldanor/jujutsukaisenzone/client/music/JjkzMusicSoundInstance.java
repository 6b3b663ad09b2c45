/*
 * A master-channel sound with no distance attenuation whose level ramps up linearly after start.
 * It can be asked to ramp down, and it can end itself after a set duration. Millisecond lengths
 * become 50 ms ticks through msToTicks. The tickable override m_7788_ applies a requested fade-out
 * first; otherwise it advances the fade-in and the duration countdown, which starts a fade-out
 * when it runs out.
 */
package com.caldanor.jujutsukaisenzone.client.music;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public final class JjkzMusicSoundInstance extends AbstractTickableSoundInstance {
    private float peakVolume = 1.0F;
    private int fadeInRemaining;
    private int fadeInTotal;
    private int fadeOutRemaining;
    private int fadeOutTotal;
    private float fadeOutStartVolume;
    private boolean fadeOutRequested;
    private int durationRemaining;
    private final int autoFadeOutMs;

    public JjkzMusicSoundInstance(SoundEvent soundEvent, boolean loop, int fadeInMs) {
        this(soundEvent, loop, fadeInMs, 1.0F, 0, 0);
    }

    public JjkzMusicSoundInstance(SoundEvent soundEvent, boolean loop, int fadeInMs, float volume, int durationMs) {
        this(soundEvent, loop, fadeInMs, volume, durationMs, 0);
    }

    public JjkzMusicSoundInstance(SoundEvent soundEvent, boolean loop, int fadeInMs,
                                  float volume, int durationMs, int fadeOutMs) {
        super(soundEvent, SoundSource.MASTER, RandomSource.m_216327_());
        this.f_119578_ = loop;
        this.f_119582_ = true;
        this.f_119580_ = SoundInstance.Attenuation.NONE;
        this.f_119574_ = 1.0F;
        // The volume is clamped to 0..1 and is the level the fade-in ramps to; a fade-out ramps from the current level.
        this.peakVolume = Mth.m_14036_(volume, 0.0F, 1.0F);
        this.durationRemaining = durationMs <= 0 ? 0 : msToTicks(durationMs);
        // With no explicit fade-out, the duration-end fade reuses the fade-in length, else 400 ms;
        // e.g. fadeInMs 1000 and fadeOutMs 0 give a 1000 ms fade.
        this.autoFadeOutMs = fadeOutMs > 0 ? fadeOutMs : (fadeInMs > 0 ? fadeInMs : 400);
        int fadeInTicks = msToTicks(fadeInMs);
        if (fadeInTicks <= 0) {
            this.f_119573_ = peakVolume;
            this.fadeInRemaining = 0;
            this.fadeInTotal = 0;
        } else {
            this.f_119573_ = 0.0F;
            this.fadeInTotal = fadeInTicks;
            this.fadeInRemaining = fadeInTicks;
        }
    }

    @Override
    public boolean m_7784_() {
        return true;
    }

    /**
     * Ignored once stopped or already fading, so a second request cannot restart the ramp. The
     * ramp starts from the current level and cancels any fade-in, so a fade-out during fade-in
     * goes down from wherever the level reached.
     */
    public void requestFadeOut(int fadeOutMs) {
        if (m_7801_() || fadeOutRequested) {
            return;
        }
        int ticks = msToTicks(fadeOutMs);
        if (ticks <= 0) {
            m_119609_();
            return;
        }
        fadeOutRequested = true;
        fadeOutStartVolume = this.f_119573_;
        fadeOutTotal = ticks;
        fadeOutRemaining = ticks;
        fadeInRemaining = 0;
    }

    public void requestStopNow() {
        if (!m_7801_()) {
            m_119609_();
        }
    }

    @Override
    public void m_7788_() {
        if (fadeOutRequested) {
            fadeOutRemaining--;
            // Example: 20 total ticks from level 0.8 gives t = 19/20 and level 0.76 after the
            // first tick; when the count reaches 0 the sound stops.
            float t = fadeOutTotal <= 0 ? 0.0F : (float) fadeOutRemaining / (float) fadeOutTotal;
            this.f_119573_ = fadeOutStartVolume * Mth.m_14036_(t, 0.0F, 1.0F);
            if (fadeOutRemaining <= 0) {
                m_119609_();
            }
            return;
        }

        if (fadeInRemaining > 0) {
            fadeInRemaining--;
            float t = 1.0F - ((float) fadeInRemaining / (float) fadeInTotal);
            this.f_119573_ = peakVolume * Mth.m_14036_(t, 0.0F, 1.0F);
        }

        if (durationRemaining > 0) {
            durationRemaining--;
            if (durationRemaining <= 0) {
                requestFadeOut(autoFadeOutMs);
            }
        }
    }

    /**
     * Rounds to the nearest 50 ms tick with a floor of one: 1000 ms gives 20, 74 gives 1 and 75
     * gives 2. Zero or negative gives 0.
     */
    private static int msToTicks(int ms) {
        if (ms <= 0) {
            return 0;
        }
        return Math.max(1, (ms + 25) / 50);
    }
}
