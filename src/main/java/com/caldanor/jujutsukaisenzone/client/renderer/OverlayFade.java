package com.caldanor.jujutsukaisenzone.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * One timed tint fade, shared by the coloured overlay renderers so each does not carry its own
 * copy. Timing is WhiteOverlayLayerRenderer's: ticks at 50 ms, wall clock from the start call, the
 * fade-out shortened so both fades fit the total, each fade eased by smoothStep. The tint is the
 * same 512-unit translucent cube around the camera those renderers draw.
 */
final class OverlayFade {

    private boolean enabled;
    private long startMillis;
    private long totalMillis;
    private long fadeInMillis;
    private long fadeOutMillis;
    private float peakAlpha;

    /**
     * Restarts the fade. A total below 1 tick becomes 1 and negative fades become 0.
     */
    void play(int totalTicks, int fadeInTicks, int fadeOutTicks, float peak) {
        int safeTotalTicks = Math.max(totalTicks, 1);
        int safeFadeInTicks = Math.max(fadeInTicks, 0);
        int safeFadeOutTicks = Math.max(fadeOutTicks, 0);
        if (safeFadeInTicks + safeFadeOutTicks > safeTotalTicks) {
            safeFadeOutTicks = Math.max(0, safeTotalTicks - safeFadeInTicks);
        }
        enabled = true;
        startMillis = System.currentTimeMillis();
        totalMillis = safeTotalTicks * 50L;
        fadeInMillis = safeFadeInTicks * 50L;
        fadeOutMillis = safeFadeOutTicks * 50L;
        peakAlpha = clamp(peak, 0.0F, 1.0F);
    }

    /**
     * Reports expiry without clearing the fade; only a drawn frame does that.
     */
    boolean isAnimating() {
        return enabled && elapsedMillis() < totalMillis;
    }

    long elapsedMillis() {
        return System.currentTimeMillis() - startMillis;
    }

    /**
     * Draws the fade's current alpha in the given colour (0xRRGGBB) at one stage per frame.
     */
    void render(RenderLevelStageEvent event, RenderLevelStageEvent.Stage stage, int rgb) {
        if (enabled && event.getStage() == stage) {
            drawTint(rgb, currentAlpha());
        }
    }

    private float currentAlpha() {
        long elapsed = elapsedMillis();
        if (elapsed >= totalMillis) {
            enabled = false;
            return 0.0F;
        }
        long holdMillis = Math.max(0L, totalMillis - fadeInMillis - fadeOutMillis);
        if (elapsed < fadeInMillis) {
            return peakAlpha * smoothStep(elapsed / (float) fadeInMillis);
        }
        if (elapsed < fadeInMillis + holdMillis) {
            return peakAlpha;
        }
        // Here fadeOutMillis is above 0, since elapsed is still below the total.
        return peakAlpha * (1.0F - smoothStep((elapsed - fadeInMillis - holdMillis) / (float) fadeOutMillis));
    }

    /**
     * Tints the whole view with a cube of radius 256 built on an identity matrix, with culling and
     * depth testing off so it covers everything drawn so far. Nothing is drawn without a level and
     * a player, or at alpha 0.
     */
    static void drawTint(int rgb, float alpha) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (alpha <= 0.0F || minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }
        int r = rgb >> 16 & 0xFF;
        int g = rgb >> 8 & 0xFF;
        int b = rgb & 0xFF;
        int a = Math.round(clamp(alpha, 0.0F, 1.0F) * 255.0F);
        float s = 256.0F;
        Matrix4f matrix = new Matrix4f();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        float[][] faces = {
                {-s, -s, -s, s, -s, -s, s, s, -s, -s, s, -s},
                {-s, -s, s, -s, s, s, s, s, s, s, -s, s},
                {-s, -s, -s, -s, s, -s, -s, s, s, -s, -s, s},
                {s, -s, -s, s, -s, s, s, s, s, s, s, -s},
                {-s, s, -s, s, s, -s, s, s, s, -s, s, s},
                {-s, -s, -s, -s, -s, s, s, -s, s, s, -s, -s}
        };
        for (float[] face : faces) {
            for (int i = 0; i < 12; i += 3) {
                buffer.m_252986_(matrix, face[i], face[i + 1], face[i + 2]).m_6122_(r, g, b, a).m_5752_();
            }
        }
        tesselator.m_85914_();

        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    private static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        return Math.min(value, max);
    }

    private static float smoothStep(float t) {
        float x = clamp(t, 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }
}
