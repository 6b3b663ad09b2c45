// Stand-in for net.minecraft.client.sounds.SoundManager: only the members this mod calls. No audio: it keeps the list of
// sounds playing, ticks the tickable ones and drops what has stopped (so the host can print what is heard).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        playing.add(sound);
    }

    public void play(SoundInstance sound) {
        m_120367_(sound);
    }

    /** stop(SoundInstance) */
    public void m_120399_(SoundInstance sound) {
        playing.remove(sound);
    }

    /** stop(location, source): a null location or source matches any */
    public void m_120386_(ResourceLocation location, SoundSource source) {
        playing.removeIf(s -> (location == null || location.equals(s.m_7904_())) && (source == null || source == s.m_8070_()));
    }

    public void stop(ResourceLocation location, SoundSource source) {
        m_120386_(location, source);
    }

    /** Sounds now playing. */
    public List<SoundInstance> playing() {
        return List.copyOf(playing);
    }

    /** tick: tickable sounds tick; stopped ones and finished one-shots are dropped. */
    public void m_120389_(boolean paused) {
        if (paused) {
            return;
        }
        for (SoundInstance sound : new ArrayList<>(playing)) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.m_7801_()) {
                    tickable.m_7788_();
                }
                if (tickable.m_7801_()) {
                    playing.remove(sound);
                }
            } else if (!(sound instanceof AbstractSoundInstance a && a.m_7775_())) {
                playing.remove(sound);
            }
        }
    }
}
