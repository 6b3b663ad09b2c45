// Stand-in for net.minecraft.client.renderer.RenderStateShard: only the members this mod calls. No GL: the setup and clear
// actions are kept, never run here.
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
    /** POSITION_COLOR_SHADER */
    protected static final ShaderStateShard f_173104_ = new ShaderStateShard("position_color");
    /** NO_TRANSPARENCY, LIGHTNING_TRANSPARENCY, TRANSLUCENT_TRANSPARENCY */
    protected static final TransparencyStateShard f_110134_ = new TransparencyStateShard("no_transparency");
    protected static final TransparencyStateShard f_110136_ = new TransparencyStateShard("lightning_transparency");
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency");
    /** LEQUAL_DEPTH_TEST */
    protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard("<=");
    /** COLOR_DEPTH_WRITE, COLOR_WRITE */
    protected static final WriteMaskStateShard f_110114_ = new WriteMaskStateShard("color_depth_write");
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard("color_write");
    /** NO_CULL */
    protected static final CullStateShard f_110110_ = new CullStateShard("no_cull");
    /** NO_LIGHTMAP */
    protected static final LightmapStateShard f_110153_ = new LightmapStateShard("no_lightmap");

    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(String name) {
            // Empty actions here; Minecraft's shader shard binds its shader on setup.
            super(name, () -> { }, () -> { });
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) {
            // Empty actions here; Minecraft's transparency shards enable and configure blending,
            // then disable it.
            super(name, () -> { }, () -> { });
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        /**
         * Minecraft's takes a GL depth function and sets it; here it is only a label.
         */
        public DepthTestStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    public static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }
}
