// Stand-in for com.mojang.blaze3d.vertex.BufferBuilder: only the members this mod calls. Nothing is drawn.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
    }

    public void begin(VertexFormat.Mode mode, VertexFormat format) {
        m_166779_(mode, format);
    }
}
