// Stand-in for com.mojang.blaze3d.shaders.Uniform: only the members this mod calls. Values are dropped (no GL).
package com.mojang.blaze3d.shaders;

public class Uniform extends AbstractUniform {
    public void set(float x) {
        m_5985_(x);
    }

    public void set(float x, float y) {
    }
}
