// Stand-in for net.minecraft.client.resources.sounds.SoundInstance: only the members this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    /** createUnseededRandom */
    static RandomSource m_235150_() {
        return RandomSource.m_216327_();
    }

    static RandomSource createUnseededRandom() {
        return m_235150_();
    }

    /** getLocation */
    ResourceLocation m_7904_();

    /** getSource */
    SoundSource m_8070_();

    /** canStartSilent */
    default boolean m_7784_() {
        return false;
    }

    enum Attenuation {
        NONE, LINEAR
    }
}
