// Stand-in for net.minecraft.client.renderer.ShaderInstance: only the members this mod calls. No GL program: no uniforms.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private static final AbstractUniform DUMMY_UNIFORM = new AbstractUniform();
    private final ResourceLocation location;
    private final VertexFormat vertexFormat;

    public ShaderInstance(ResourceProvider resourceProvider, ResourceLocation location, VertexFormat vertexFormat) throws IOException {
        this.location = location;
        this.vertexFormat = vertexFormat;
    }

    /** setSampler */
    public void m_173350_(String name, Object texture) {
    }

    public void setSampler(String name, Object texture) {
        m_173350_(name, texture);
    }

    /** getUniform: none without a GL program */
    public Uniform m_173348_(String name) {
        return null;
    }

    public Uniform getUniform(String name) {
        return m_173348_(name);
    }

    /** safeGetUniform: a uniform that drops its values */
    public AbstractUniform m_173356_(String name) {
        return DUMMY_UNIFORM;
    }
}
