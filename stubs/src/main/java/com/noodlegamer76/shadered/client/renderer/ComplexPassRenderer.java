// Stand-in for com.noodlegamer76.shadered.client.renderer.ComplexPassRenderer: only the members this mod calls.
package com.noodlegamer76.shadered.client.renderer;

import com.mojang.blaze3d.pipeline.TextureTarget;

/** Shadered's pass renderer; no GL targets exist here, so its buffers are absent (null). */
public class ComplexPassRenderer {
    private static final ComplexPassRenderer INSTANCE = new ComplexPassRenderer();

    private TextureTarget renderBuffer;
    private TextureTarget writeBuffer;

    public static ComplexPassRenderer getInstance() {
        return INSTANCE;
    }

    public TextureTarget getRenderBuffer() {
        return renderBuffer;
    }

    public TextureTarget getWriteBuffer() {
        return writeBuffer;
    }
}
