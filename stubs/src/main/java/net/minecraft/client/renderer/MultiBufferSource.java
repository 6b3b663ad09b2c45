// Stand-in for net.minecraft.client.renderer.MultiBufferSource: only the members this mod calls. Vertices go nowhere.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final BufferBuilder builder = new BufferBuilder();

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            return builder;
        }

        /** endBatch: would draw what was queued. */
        public void m_109911_() {
        }
    }
}
