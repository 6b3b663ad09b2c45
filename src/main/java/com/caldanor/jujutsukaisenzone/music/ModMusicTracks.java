package com.caldanor.jujutsukaisenzone.music;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Central list of custom music tracks.
 *
 * <p>Add a track: call {@link #register(String, String, String, String, boolean)} here.</p>
 */
public final class ModMusicTracks {

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "jujutsukaisenzone");

    /**
     * Keep these fields above the static block: static initializers run in textual order, so
     * tracks registered earlier would hit null SOUND_EVENTS and BY_ID. LinkedHashMap keeps
     * registration order for all().
     */
    private static final Map<String, ModMusicTrack> BY_ID = new LinkedHashMap<>();

    private ModMusicTracks() {
    }

    public static void register(IEventBus bus) {
        SOUND_EVENTS.register(bus);
    }

    /**
     * Register one track.
     *
     * @param id        Internal key (snake_case), also used for sound event name {@code music.<id>}
     * @param soundFile Sound resource path, e.g. {@code music/dj_boss}; must not be blank
     * @param titleKey  Lang key for the title
     * @param sourceKey Lang key for the source line
     * @param loop      Whether the track loops
     */
    public static ModMusicTrack register(String id, String soundFile, String titleKey,
                                           String sourceKey, boolean loop) {
        // The sound event name is music.<id> in the jujutsukaisenzone namespace, so dj_boss gives
        // jujutsukaisenzone:music.dj_boss.
        String soundEventId = "music." + id;
        RegistryObject<SoundEvent> sound = SOUND_EVENTS.register(soundEventId,
                () -> SoundEvent.m_262824_(
                        ResourceLocation.fromNamespaceAndPath(
                                "jujutsukaisenzone",
                                soundEventId)));

        ModMusicTrack track = new ModMusicTrack(id, sound, titleKey, sourceKey, loop);
        // A repeated id throws IllegalStateException. This runs before the soundFile check, so a
        // duplicate with a blank soundFile reports the duplicate.
        if (BY_ID.put(id, track) != null) {
            throw new IllegalStateException("Duplicate music track id: " + id);
        }
        if (soundFile == null || soundFile.isBlank()) {
            throw new IllegalArgumentException("soundFile required for track " + id);
        }
        return track;
    }

    @Nullable
    public static ModMusicTrack byId(@Nullable String id) {
        // Null, empty and unknown ids all yield null.
        if (id == null || id.isEmpty()) {
            return null;
        }
        return BY_ID.get(id);
    }

    public static Collection<ModMusicTrack> all() {
        return Collections.unmodifiableCollection(BY_ID.values());
    }

    public static boolean isEmpty() {
        return BY_ID.isEmpty();
    }

    static {
        // --- Tracks ---
        register(
                "leisurely_and_carefree",
                "music/leisurely_and_carefree",
                "music.jujutsukaisenzone.leisurely_and_carefree.title",
                "music.jujutsukaisenzone.leisurely_and_carefree.source",
                false);
        register(
                "dj_boss",
                "music/dj_boss",
                "music.jujutsukaisenzone.dj_boss.title",
                "music.jujutsukaisenzone.dj_boss.source",
                false);
    }
}
