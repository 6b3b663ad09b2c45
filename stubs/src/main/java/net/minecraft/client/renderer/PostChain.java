// Stand-in for net.minecraft.client.renderer.PostChain: only the members this mod calls. No chain file is read: no targets
// are declared, passes added by the mod are kept, processing draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostChain implements AutoCloseable {
    private final RenderTarget screenTarget;
    private final ResourceLocation location;
    private final Map<String, RenderTarget> customRenderTargets = new HashMap<>();
    private final List<PostPass> passes = new ArrayList<>();

    public PostChain(TextureManager textureManager, ResourceManager resourceManager, RenderTarget screenTarget, ResourceLocation location) throws IOException {
        this.screenTarget = screenTarget;
        this.location = location;
    }

    /** getTempTarget */
    public RenderTarget m_110036_(String name) {
        return customRenderTargets.get(name);
    }

    /** addPass */
    public PostPass m_110042_(String name, RenderTarget inTarget, RenderTarget outTarget) throws IOException {
        PostPass pass = new PostPass(name, inTarget, outTarget);
        passes.add(pass);
        return pass;
    }

    /** resize */
    public void m_110025_(int width, int height) {
        // This map is never filled here, so resizing does nothing.
        for (RenderTarget target : customRenderTargets.values()) {
            target.m_83941_(width, height, false);
        }
    }

    /** process */
    public void m_110023_(float partialTick) {
    }

    /**
     * Only empties the pass list; Minecraft's close also closes each custom target and each pass.
     */
    @Override
    public void close() {
        passes.clear();
    }
}
