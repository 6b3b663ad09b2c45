// Stand-in for com.mojang.blaze3d.vertex.VertexConsumer: only the members this mod calls. Vertices go nowhere.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/**
 * Every method discards its data; in Minecraft the matrix overload transforms the position before
 * passing it on.
 */
public interface VertexConsumer {
    /** vertex */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        return this;
    }

    default VertexConsumer vertex(Matrix4f matrix, float x, float y, float z) {
        return m_252986_(matrix, x, y, z);
    }

    /** color */
    default VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        return this;
    }

    /** uv */
    default VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    default VertexConsumer uv(float u, float v) {
        return m_7421_(u, v);
    }

    /** endVertex */
    default void m_5752_() {
    }

    default void endVertex() {
        m_5752_();
    }
}
