package com.caldanor.jujutsukaisenzone.api.mimicry;

import com.caldanor.jujutsukaisenzone.player.PlayerMimicryData;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Registers and looks up mimicry voice-line bindings keyed by {@link MimicryVoiceLineEvent event}
 * and character id, so that any action code path can call {@link #tryPlay} at a moment of interest
 * and play a matching line for the active character.
 */
public final class MimicryVoiceLines {

    /**
     * This is a plain HashMap with no synchronization, so registration and lookup are not safe to
     * run on different threads at the same time.
     */
    private static final Map<MimicryVoiceLineEvent, Map<String, MimicryVoiceLineBinding>> BINDINGS = new HashMap<>();

    private MimicryVoiceLines() {}

    /**
     * Registers a voice-line binding mapping {@code event} and {@code characterId} to the given
     * {@code binding}.
     *
     * <p>Throws {@link IllegalStateException} if a binding already exists for the same {@code event}
     * and {@code characterId} combination, so an existing line is never overwritten.</p>
     *
     * @throws NullPointerException if any argument is null
     * @throws IllegalArgumentException if {@code characterId} is blank
     * @throws IllegalStateException if a binding already exists for the same event and character
     */
    public static void register(MimicryVoiceLineEvent event, String characterId, MimicryVoiceLineBinding binding) {
        Objects.requireNonNull(event, "event");
        Objects.requireNonNull(characterId, "characterId");
        Objects.requireNonNull(binding, "binding");
        if (characterId.isBlank()) {
            throw new IllegalArgumentException("characterId must not be blank");
        }

        // The inner map is created on first use. If the duplicate check below throws, that empty
        // inner map stays in place.
        Map<String, MimicryVoiceLineBinding> byCharacter =
                BINDINGS.computeIfAbsent(event, key -> new HashMap<>());
        // putIfAbsent leaves the first binding in place, so a duplicate throws without replacing
        // it.
        if (byCharacter.putIfAbsent(characterId, binding) != null) {
            throw new IllegalStateException(
                    "Duplicate mimicry voice binding for event " + event.id()
                            + " and character " + characterId);
        }
    }

    /** Convenience overload that wraps {@code sounds} in a {@link MimicryVoiceLineBinding}. */
    public static void register(MimicryVoiceLineEvent event, String characterId, float triggerChance,
                                SoundEvent... sounds) {
        register(event, characterId, MimicryVoiceLineBinding.of(triggerChance, sounds));
    }

    /** Returns the registered binding for an event/character pair, or empty if none is registered. */
    public static Optional<MimicryVoiceLineBinding> getBinding(MimicryVoiceLineEvent event, String characterId) {
        Objects.requireNonNull(event, "event");
        // A null or blank character id gives empty instead of throwing, which matches register
        // never storing such ids.
        if (characterId == null || characterId.isBlank()) {
            return Optional.empty();
        }

        Map<String, MimicryVoiceLineBinding> byCharacter = BINDINGS.get(event);
        if (byCharacter == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(byCharacter.get(characterId));
    }

    /**
     * Plays a voice-line effect for the given {@code player} if a mimicry session is active, a binding
     * exists for the active character, and the binding fires this time (per its {@code triggerChance}).
     *
     * @return {@code true} when a sound was played; {@code false} otherwise (no active mimicry, no
     *         binding for this character/event, or the trigger chance failed)
     */
    public static boolean tryPlay(ServerPlayer player, MimicryVoiceLineEvent event) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(event, "event");

        if (!PlayerMimicryData.isActive(player)) {
            return false;
        }

        String characterId = PlayerMimicryData.getActiveCharacterId(player);
        if (characterId == null) {
            return false;
        }

        // Using an empty default map avoids a null check for events that have no bindings yet.
        MimicryVoiceLineBinding binding = BINDINGS
                .getOrDefault(event, Map.of())
                .get(characterId);
        if (binding == null) {
            return false;
        }

        // A zero chance never fires; a chance of 1 skips the roll.
        if (binding.triggerChance() <= 0.0F) {
            return false;
        }
        // The roll is uniform in the range from 0 to 1, so it fires when the roll is below the
        // chance. For example, a chance of 0.25 fires on about one call in four.
        if (binding.triggerChance() < 1.0F && player.m_217043_().m_188500_() >= binding.triggerChance()) {
            return false;
        }

        // The index is drawn in the range from 0 to size, excluding size. The constructor
        // guarantees the list is not empty, so the bound is always positive.
        SoundEvent sound = binding.sounds().get(player.m_217043_().m_188503_(binding.sounds().size()));
        // Passing a null player as the first argument plays the sound to nearby listeners,
        // including the mimicking player, at the player's position.
        player.m_284548_().m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                sound,
                SoundSource.PLAYERS,
                binding.volume(),
                binding.pitch());
        return true;
    }
}
