// Stand-in for net.minecraft.client.resources.sounds.SimpleSoundInstance: only the members this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch, RandomSource random,
                               boolean looping, int delay, SoundInstance.Attenuation attenuation, double x, double y, double z,
                               boolean relative) {
        super(location, source, random);
        this.f_119573_ = volume;
        this.f_119574_ = pitch;
        this.f_119575_ = x;
        this.f_119576_ = y;
        this.f_119577_ = z;
        this.f_119578_ = looping;
        this.f_119579_ = delay;
        this.f_119580_ = attenuation;
        this.f_119582_ = relative;
    }
}
