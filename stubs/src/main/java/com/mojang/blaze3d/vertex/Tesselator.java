// Stand-in for com.mojang.blaze3d.vertex.Tesselator: only the members this mod calls. Nothing is drawn.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();

    /** getInstance */
    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    public static Tesselator getInstance() {
        return m_85913_();
    }

    /** getBuilder */
    public BufferBuilder m_85915_() {
        return builder;
    }

    public BufferBuilder getBuilder() {
        return m_85915_();
    }

    /** end: would draw what was built. */
    public void m_85914_() {
    }

    public void end() {
        m_85914_();
    }
}
