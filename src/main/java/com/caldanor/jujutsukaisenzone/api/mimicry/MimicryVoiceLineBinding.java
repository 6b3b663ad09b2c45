package com.caldanor.jujutsukaisenzone.api.mimicry;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.minecraft.sounds.SoundEvent;

/**
 * Association of a mimicked character with a pool of {@link SoundEvent sound effects} — played when a
 * matching {@link MimicryVoiceLineEvent event} fires.
 *
 * <p>Each event trigger may resolve to more than one sound; exactly one is chosen at random per play.</p>
 *
 * <p>The canonical constructor validates its input and copies the sound list.</p>
 *
 * @param triggerChance probability in the range [0, 1] that the binding fires this time the event is called
 * @param sounds pool of sound effects to play (a specific one is selected at random at trigger time)
 * @param volume volume of the played sound
 * @param pitch pitch of the played sound
 */
public record MimicryVoiceLineBinding(
        float triggerChance,
        List<SoundEvent> sounds,
        float volume,
        float pitch
) {
    /**
     * A null sound list throws NullPointerException before any range check runs. A trigger chance
     * or volume of NaN passes these comparisons, but a pitch of NaN does not pass the pitch check.
     */
    public MimicryVoiceLineBinding {
        Objects.requireNonNull(sounds, "sounds");
        if (triggerChance < 0.0F || triggerChance > 1.0F) {
            throw new IllegalArgumentException("triggerChance must be in [0, 1], was " + triggerChance);
        }
        if (volume < 0.0F) {
            throw new IllegalArgumentException("volume must be >= 0, was " + volume);
        }
        if (pitch <= 0.0F) {
            throw new IllegalArgumentException("pitch must be > 0, was " + pitch);
        }
        // The list is copied before the empty check. Because List.copyOf rejects null elements, a
        // null sound throws inside the copy, and the loop below only checks again.
        sounds = List.copyOf(sounds);
        if (sounds.isEmpty()) {
            throw new IllegalArgumentException("sounds must not be empty");
        }
        for (SoundEvent sound : sounds) {
            Objects.requireNonNull(sound, "sound");
        }
    }

    /** Creates a binding with volume and pitch of 1. */
    public static MimicryVoiceLineBinding of(float triggerChance, SoundEvent... sounds) {
        // Arrays.asList wraps the varargs array, and the constructor copies it, so changing that
        // array later has no effect on the binding.
        return new MimicryVoiceLineBinding(triggerChance, Arrays.asList(sounds), 1.0F, 1.0F);
    }

    /** Creates a binding with fully specified volume, pitch, and trigger chance. */
    public static MimicryVoiceLineBinding of(float triggerChance, float volume, float pitch, SoundEvent... sounds) {
        return new MimicryVoiceLineBinding(triggerChance, Arrays.asList(sounds), volume, pitch);
    }
}
