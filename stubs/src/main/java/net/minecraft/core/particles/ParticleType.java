// Stand-in for Minecraft's ParticleType: only the members this mod calls.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    protected final boolean overrideLimiter;

    public ParticleType(boolean overrideLimiter) { this.overrideLimiter = overrideLimiter; }
}
