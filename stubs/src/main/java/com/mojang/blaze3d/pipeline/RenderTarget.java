// Stand-in for com.mojang.blaze3d.pipeline.RenderTarget: only the members this mod calls. No GL: keeps its size, draws nothing.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    /** width, height (the SRG and plain names hold the same size) */
    public int f_83915_;
    public int f_83916_;
    public int width;
    public int height;
    /** frameBufferId: no GL framebuffer here */
    public int f_83920_ = -1;
    protected final boolean useDepth;

    protected RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    /** resize */
    public void m_83941_(int width, int height, boolean clearError) {
        this.f_83915_ = this.width = width;
        this.f_83916_ = this.height = height;
    }

    /** destroyBuffers */
    public void m_83930_() {
    }

    public void destroyBuffers() {
        m_83930_();
    }

    /** copyDepthFrom */
    public void m_83945_(RenderTarget other) {
    }

    /** setClearColor */
    public void m_83931_(float red, float green, float blue, float alpha) {
    }

    public void setClearColor(float red, float green, float blue, float alpha) {
        m_83931_(red, green, blue, alpha);
    }

    /** bindWrite */
    public void m_83947_(boolean setViewport) {
    }

    public void bindWrite(boolean setViewport) {
        m_83947_(setViewport);
    }

    /** getColorTextureId: no GL texture here */
    public int m_83975_() {
        return -1;
    }

    public int getColorTextureId() {
        return m_83975_();
    }

    /** getDepthTextureId: no GL texture here */
    public int m_83980_() {
        return -1;
    }
}
