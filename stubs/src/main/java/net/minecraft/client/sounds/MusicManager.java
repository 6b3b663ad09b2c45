// Stand-in for net.minecraft.client.sounds.MusicManager: only the members this mod calls (and the tick it mixes into).
// No vanilla music is picked or played here.
package net.minecraft.client.sounds;

public class MusicManager {
    public void tick() {
    }

    /** stopPlaying */
    public void m_120186_() {
    }
}
