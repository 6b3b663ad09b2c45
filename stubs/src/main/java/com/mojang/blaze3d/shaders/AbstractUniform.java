// Stand-in for com.mojang.blaze3d.shaders.AbstractUniform: only the members this mod calls. Values are dropped (no GL).
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

public class AbstractUniform {
    /** set(float) */
    public void m_5985_(float x) {
    }

    /** set(float, float, float) */
    public void m_5889_(float x, float y, float z) {
    }

    /** set(Matrix4f) */
    public void m_5679_(Matrix4f matrix) {
    }
}
