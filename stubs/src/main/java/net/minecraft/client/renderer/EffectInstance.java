// Stand-in for net.minecraft.client.renderer.EffectInstance: only the members this mod calls. No GL program: no uniforms.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;

public class EffectInstance {
    private final String name;

    public EffectInstance(String name) {
        this.name = name;
    }

    /** getUniform */
    public Uniform m_108952_(String name) {
        return null;
    }
}
