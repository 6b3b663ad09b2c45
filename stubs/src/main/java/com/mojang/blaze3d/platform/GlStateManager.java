// Stand-in for com.mojang.blaze3d.platform.GlStateManager: only the members this mod calls. No GL: does nothing.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public static void _glBindFramebuffer(int target, int framebuffer) {
    }
}
