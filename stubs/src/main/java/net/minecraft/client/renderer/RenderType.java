// Stand-in for net.minecraft.client.renderer.RenderType: only the members this mod calls. Kept as data; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    /** create */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // The state is dropped and its shards never run; Minecraft's composite type sets up and
        // clears each shard around drawing.
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> { }, () -> { });
    }

    /** entityCutoutNoCull */
    public static RenderType m_110458_(ResourceLocation texture) {
        // Builds a new instance each call with no vertex format; Minecraft caches one per texture
        // and uses its entity format.
        return new RenderType("entity_cutout_no_cull[" + texture + "]", null, VertexFormat.Mode.QUADS, 256, true, false,
                () -> { }, () -> { });
    }

    public static final class CompositeState {
        private final List<RenderStateShard> states;

        private CompositeState(List<RenderStateShard> states) {
            this.states = states;
        }

        /** builder */
        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }
    }

    public static final class CompositeStateBuilder {
        private final List<RenderStateShard> states = new ArrayList<>();

        private CompositeStateBuilder add(RenderStateShard shard) {
            states.add(shard);
            return this;
        }

        /** setShaderState */
        public CompositeStateBuilder m_173292_(ShaderStateShard shard) {
            return add(shard);
        }

        /** setTransparencyState */
        public CompositeStateBuilder m_110685_(TransparencyStateShard shard) {
            return add(shard);
        }

        /** setDepthTestState */
        public CompositeStateBuilder m_110663_(DepthTestStateShard shard) {
            return add(shard);
        }

        /** setWriteMaskState */
        public CompositeStateBuilder m_110687_(WriteMaskStateShard shard) {
            return add(shard);
        }

        /** setCullState */
        public CompositeStateBuilder m_110661_(CullStateShard shard) {
            return add(shard);
        }

        /** setLightmapState */
        public CompositeStateBuilder m_110671_(LightmapStateShard shard) {
            return add(shard);
        }

        /** createCompositeState(outline) */
        public CompositeState m_110691_(boolean outline) {
            // Ignores the outline flag, which Minecraft keeps with the state.
            return new CompositeState(new ArrayList<>(states));
        }
    }
}
