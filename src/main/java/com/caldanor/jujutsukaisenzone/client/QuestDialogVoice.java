/*
 * Plays the voice clip mapped to a caption key and tracks the last started clip so it can be
 * stopped. playCaption always stops the tracked clip before anything else can play, so at most one
 * started clip is tracked at a time; keys with no clip just silence it.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.registries.RegistryObject;

/**
 * Plays a voice clip alongside a quest subtitle.
 *
 * Captions whose key is <b>not</b> in {@link #BY_CAPTION} stay text-only: only
 * the listed lines have a clip.
 */
public final class QuestDialogVoice {
    private QuestDialogVoice() {}

    /** caption translation key → voice clip */
    private static final Map<String, RegistryObject<SoundEvent>> BY_CAPTION = new HashMap<>();

    /**
     * The last clip started by playCaption; null after stop, and used as the target for the next
     * stop.
     */
    @Nullable
    private static SoundEvent playing;

    static {
        // main_1_1
        BY_CAPTION.put("quest.jujutsukaisenzone.main_1_1.talk.1", ModSounds.QUEST_MAIN_1_1_TALK_1);
        BY_CAPTION.put("quest.jujutsukaisenzone.main_1_1.talk.2", ModSounds.QUEST_MAIN_1_1_TALK_2);
        BY_CAPTION.put("quest.jujutsukaisenzone.main_1_1.talk.3", ModSounds.QUEST_MAIN_1_1_TALK_3);
        BY_CAPTION.put("quest.jujutsukaisenzone.main_1_1.talk.4", ModSounds.QUEST_MAIN_1_1_TALK_4);
        BY_CAPTION.put("quest.jujutsukaisenzone.main_1_1.talk.5", ModSounds.QUEST_MAIN_1_1_TALK_5);
        BY_CAPTION.put("quest.jujutsukaisenzone.main_1_1.talk.7", ModSounds.QUEST_MAIN_1_1_TALK_7);
        BY_CAPTION.put("quest.jujutsukaisenzone.main_1_1.talk.8", ModSounds.QUEST_MAIN_1_1_TALK_8);
        BY_CAPTION.put("quest.jujutsukaisenzone.main_1_1.talk.10", ModSounds.QUEST_MAIN_1_1_TALK_10);
        BY_CAPTION.put("quest.jujutsukaisenzone.main_1_1.talk.11", ModSounds.QUEST_MAIN_1_1_TALK_11);

        // main_1_3
        BY_CAPTION.put("quest.jujutsukaisenzone.main_1_3.talk.1", ModSounds.QUEST_MAIN_1_3_TALK_1);
        BY_CAPTION.put("quest.jujutsukaisenzone.main_1_3.talk.3", ModSounds.QUEST_MAIN_1_3_TALK_3);
        BY_CAPTION.put("quest.jujutsukaisenzone.main_1_3.talk.4", ModSounds.QUEST_MAIN_1_3_TALK_4);
        BY_CAPTION.put("quest.jujutsukaisenzone.main_1_3.talk.5", ModSounds.QUEST_MAIN_1_3_TALK_5);
        BY_CAPTION.put("quest.jujutsukaisenzone.main_1_3.talk.6", ModSounds.QUEST_MAIN_1_3_TALK_6);
    }

    /**
     * Starts {@code captionKey}'s clip, stopping whatever was playing first.
     * Anything not in the whitelist stays text-only and just stops the current
     * clip.
     */
    public static void playCaption(String captionKey) {
        // A null or empty key silences the current clip and plays nothing.
        if (captionKey == null || captionKey.isEmpty()) {
            stop();
            return;
        }
        RegistryObject<SoundEvent> holder = BY_CAPTION.get(captionKey);
        if (holder == null) {
            stop();
            return;
        }
        // The holder is resolved before stopping, so the lookup happens while the old clip still
        // plays.
        SoundEvent next = holder.get();
        stop();

        SoundEvent sound = next;
        Minecraft mc = Minecraft.getInstance();
        // Full volume and pitch, no loop or delay, no distance attenuation, and relative to the
        // listener at the origin, so the clip sounds the same wherever the player stands.
        mc.getSoundManager().play(new SimpleSoundInstance(
                sound.getLocation(),
                SoundSource.VOICE,
                1.0F,
                1.0F,
                SoundInstance.createUnseededRandom(),
                false,
                0,
                SoundInstance.Attenuation.NONE,
                0.0, 0.0, 0.0,
                true));
        playing = sound;
    }

    /**
     * Stops by the tracked sound's location on the VOICE source, so every playing instance of that
     * sound there stops; does nothing when nothing is tracked.
     */
    public static void stop() {
        if (playing == null) {
            return;
        }
        Minecraft.getInstance().getSoundManager().stop(playing.getLocation(), SoundSource.VOICE);
        playing = null;
    }
}
