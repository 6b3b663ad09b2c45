/*
 * Draws a translucent white cube around the origin after cutout blocks, at either a fixed alpha
 * from setState or a timed fade from playFadeAnimation. The static fields are shared between those
 * callers and the render handler. setState cancels any running fade, and when a fade ends the
 * handler falls back to the fixed alpha if the overlay is enabled. Timing uses wall-clock
 * milliseconds, with ticks converted at 50 ms each.
 */
package com.caldanor.jujutsukaisenzone.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WhiteOverlayLayerRenderer {
    /**
     * Steady overlay state; setState keeps alpha within [0, 1].
     */
    private static boolean enabled = false;
    private static float alpha = 0.4F;

    /**
     * Set together by playFadeAnimation; resolveCurrentAlpha clears animationEnabled once the
     * elapsed time reaches the total.
     */
    private static boolean animationEnabled = false;
    private static long animationStartMillis = 0L;
    private static long animationTotalMillis = 0L;
    private static long animationFadeInMillis = 0L;
    private static long animationFadeOutMillis = 0L;
    private static float animationPeakAlpha = 0.0F;

    private WhiteOverlayLayerRenderer() {
    }

    public static void setState(boolean isEnabled, float layerAlpha) {
        enabled = isEnabled;
        alpha = clamp(layerAlpha, 0.0F, 1.0F);
        animationEnabled = false;
    }

    /**
     * The total is at least 1 tick and each fade is at least 0. Example: total 20, fade-in 15 and
     * fade-out 10 overflow by 5, so fade-out becomes 5. With total 10, fade-in 15 and fade-out 5,
     * fade-out drops to 0 and the animation ends partway through its fade-in.
     */
    public static void playFadeAnimation(int totalTicks, int fadeInTicks, int fadeOutTicks, float peakAlpha) {
        int safeTotalTicks = Math.max(totalTicks, 1);
        int safeFadeInTicks = Math.max(fadeInTicks, 0);
        int safeFadeOutTicks = Math.max(fadeOutTicks, 0);

        // Shorten the fade-out so fade-in and fade-out fit within the total duration.
        if (safeFadeInTicks + safeFadeOutTicks > safeTotalTicks) {
            int overflow = safeFadeInTicks + safeFadeOutTicks - safeTotalTicks;
            safeFadeOutTicks = Math.max(0, safeFadeOutTicks - overflow);
        }

        animationEnabled = true;
        // Wall-clock start, so the fade runs by real time rather than by game ticks; 20 ticks
        // become 1000 ms.
        animationStartMillis = System.currentTimeMillis();
        animationTotalMillis = safeTotalTicks * 50L;
        animationFadeInMillis = safeFadeInTicks * 50L;
        animationFadeOutMillis = safeFadeOutTicks * 50L;
        animationPeakAlpha = clamp(peakAlpha, 0.0F, 1.0F);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static float getAlpha() {
        return alpha;
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Checks the flags before the stage, so the handler returns at once when neither mode is
        // on.
        if (!enabled && !animationEnabled) {
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }

        float currentAlpha = resolveCurrentAlpha();
        // A zero result, such as at the start of a fade-in, skips the draw and its state changes.
        if (currentAlpha <= 0.0F) {
            return;
        }

        renderOverlayCube(currentAlpha);
    }

    /**
     * The phases are fade-in, hold at peak, then fade-out. Example: total 2000 ms with 500 ms
     * fades leaves a 1000 ms hold. At 250 ms, t = 0.5 gives peak × 0.5; at 1750 ms, the fade-out
     * has run 250 ms and gives peak × 0.5 again.
     */
    private static float resolveCurrentAlpha() {
        if (!animationEnabled) {
            return enabled ? alpha : 0.0F;
        }
        long now = System.currentTimeMillis();
        long elapsed = now - animationStartMillis;
        if (elapsed >= animationTotalMillis) {
            // Called from rendering, so ending the animation happens here as a side effect of
            // drawing a frame.
            animationEnabled = false;
            return enabled ? alpha : 0.0F;
        }

        long holdMillis = Math.max(0L, animationTotalMillis - animationFadeInMillis - animationFadeOutMillis);
        if (elapsed < animationFadeInMillis && animationFadeInMillis > 0L) {
            float t = (float) elapsed / (float) animationFadeInMillis;
            return animationPeakAlpha * smoothStep(t);
        }
        if (elapsed < animationFadeInMillis + holdMillis) {
            return animationPeakAlpha;
        }
        if (animationFadeOutMillis > 0L) {
            long fadeOutElapsed = elapsed - animationFadeInMillis - holdMillis;
            float t = (float) fadeOutElapsed / (float) animationFadeOutMillis;
            return animationPeakAlpha * (1.0F - smoothStep(t));
        }
        return 0.0F;
    }

    private static void renderOverlayCube(float layerAlpha) {
        // The cube spans ±256 on each axis around the origin, and an identity matrix means no
        // pose-stack transform is applied to its corners.
        float radius = 256.0F;
        Matrix4f matrix = new Matrix4f();

        int color = 255;
        // An alpha of 0.4 becomes 102.
        int alphaInt = Math.round(layerAlpha * 255.0F);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        // With no depth test or depth writes, the cube covers everything drawn so far and leaves
        // the depth buffer as it was for later stages. Culling is off so faces seen from inside
        // are drawn.
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        // Position and colour only, which matches addFace writing no texture coordinates.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        // -Z
        addFace(buffer, matrix, -radius, -radius, -radius, radius, -radius, -radius, radius, radius, -radius, -radius, radius, -radius,
                color, alphaInt);
        // +Z
        addFace(buffer, matrix, -radius, -radius, radius, -radius, radius, radius, radius, radius, radius, radius, -radius, radius,
                color, alphaInt);
        // -X
        addFace(buffer, matrix, -radius, -radius, -radius, -radius, radius, -radius, -radius, radius, radius, -radius, -radius, radius,
                color, alphaInt);
        // +X
        addFace(buffer, matrix, radius, -radius, -radius, radius, -radius, radius, radius, radius, radius, radius, radius, -radius,
                color, alphaInt);
        // +Y
        addFace(buffer, matrix, -radius, radius, -radius, radius, radius, -radius, radius, radius, radius, -radius, radius, radius,
                color, alphaInt);
        // -Y
        addFace(buffer, matrix, -radius, -radius, -radius, -radius, -radius, radius, radius, -radius, radius, radius, -radius, -radius,
                color, alphaInt);

        tesselator.m_85914_();
        // Resets the depth, culling and blend state changed above.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    private static void addFace(
            BufferBuilder buffer,
            Matrix4f matrix,
            float x1,
            float y1,
            float z1,
            float x2,
            float y2,
            float z2,
            float x3,
            float y3,
            float z3,
            float x4,
            float y4,
            float z4,
            int color,
            int alphaInt
    ) {
        buffer.m_252986_(matrix, x1, y1, z1).m_6122_(color, color, color, alphaInt).m_5752_();
        buffer.m_252986_(matrix, x2, y2, z2).m_6122_(color, color, color, alphaInt).m_5752_();
        buffer.m_252986_(matrix, x3, y3, z3).m_6122_(color, color, color, alphaInt).m_5752_();
        buffer.m_252986_(matrix, x4, y4, z4).m_6122_(color, color, color, alphaInt).m_5752_();
    }

    private static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        return Math.min(value, max);
    }

    /**
     * Computes 3x² − 2x³ on t clamped to [0, 1]; 0 maps to 0, 0.5 to 0.5 and 1 to 1, with a flat
     * slope at both ends.
     */
    private static float smoothStep(float t) {
        float x = clamp(t, 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }
}
