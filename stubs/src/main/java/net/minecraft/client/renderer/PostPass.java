// Stand-in for net.minecraft.client.renderer.PostPass: only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.util.function.IntSupplier;

public class PostPass {
    private final EffectInstance effect;
    private final RenderTarget inTarget;
    private final RenderTarget outTarget;

    /**
     * Loads no shader, unlike Minecraft, which reads the effect from resources.
     */
    public PostPass(String name, RenderTarget inTarget, RenderTarget outTarget) {
        this.effect = new EffectInstance(name);
        this.inTarget = inTarget;
        this.outTarget = outTarget;
    }

    /** getEffect */
    public EffectInstance m_110074_() {
        return effect;
    }

    /** addAuxAsset */
    public void m_110069_(String name, IntSupplier textureId, int width, int height) {
    }
}
