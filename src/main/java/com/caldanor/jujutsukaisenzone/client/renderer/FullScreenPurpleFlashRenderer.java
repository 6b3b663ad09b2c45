/*
 * Tints the whole view with a timed fade-in, hold and fade-out, then runs a completion callback.
 * playFadeAnimation clamps its tick inputs, converts them to milliseconds at 50 ms per tick, and
 * records a wall-clock start time. On each AFTER_LEVEL render stage, onRenderLevelStage asks
 * resolveCurrentAlpha for the current opacity and draws a translucent cube in that colour. Because
 * timing is wall-clock, the fade is smooth at any frame rate. The end of the animation and the
 * callback are detected only inside that render path, while isAnimating only reads the clock.
 */
package com.caldanor.jujutsukaisenzone.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class FullScreenPurpleFlashRenderer {

    /**
     * Vertex colour bytes (0–255) given to every corner in addFace.
     */
    private static final int COLOR_R = 0x8C;
    private static final int COLOR_G = 0x00;
    private static final int COLOR_B = 0xFF;

    /**
     * Static state shared by all methods; each playFadeAnimation call overwrites it, restarting
     * any animation already running.
     */
    private static boolean animationEnabled;
    /**
     * Keeps notifyAnimationComplete to one callback per playFadeAnimation call, even if the end is
     * seen on several frames.
     */
    private static boolean completionNotified;
    private static long animationStartMillis;
    private static long animationTotalMillis;
    private static long animationFadeInMillis;
    private static long animationFadeOutMillis;
    private static float animationPeakAlpha;
    /**
     * At most one listener is held, and it is dropped once it runs, so it must be set again before
     * each animation that needs it.
     */
    @Nullable
    private static Runnable animationCompleteListener;

    private FullScreenPurpleFlashRenderer() {
    }

    public static void setAnimationCompleteListener(@Nullable Runnable listener) {
        animationCompleteListener = listener;
    }

    public static void playFadeAnimation(int totalTicks, int fadeInTicks, int fadeOutTicks, float peakAlpha) {
        // Total is at least one tick and the fades are never negative, so the later divisions and
        // comparisons have sane ranges.
        int safeTotalTicks = Math.max(totalTicks, 1);
        int safeFadeInTicks = Math.max(fadeInTicks, 0);
        int safeFadeOutTicks = Math.max(fadeOutTicks, 0);
        // Shorten the fade-out so that fade-in and fade-out fit into the total duration.
        if (safeFadeInTicks + safeFadeOutTicks > safeTotalTicks) {
            // Only the fade-out is trimmed: total 10, in 6, out 8 gives overflow 4 and out 4. With
            // in 12, out 3 and total 10, out becomes 0 and the animation ends while still fading
            // in.
            int overflow = safeFadeInTicks + safeFadeOutTicks - safeTotalTicks;
            safeFadeOutTicks = Math.max(0, safeFadeOutTicks - overflow);
        }

        animationEnabled = true;
        completionNotified = false;
        animationStartMillis = System.currentTimeMillis();
        // 50 ms per tick, so 40 ticks become 2000 ms.
        animationTotalMillis = safeTotalTicks * 50L;
        animationFadeInMillis = safeFadeInTicks * 50L;
        animationFadeOutMillis = safeFadeOutTicks * 50L;
        animationPeakAlpha = clamp(peakAlpha, 0.0F, 1.0F);
    }

    public static boolean isAnimating() {
        // Pure query: it does not clear animationEnabled or fire the listener, but it returns
        // false once the duration has passed.
        return animationEnabled && System.currentTimeMillis() - animationStartMillis < animationTotalMillis;
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Restricting the draw to one stage means the tint is drawn once per frame, after the
        // world.
        if (!animationEnabled || event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }

        // This call also ends the animation and fires the listener once time is up, so it must run
        // before the alpha check below.
        float currentAlpha = resolveCurrentAlpha();
        if (currentAlpha <= 0.0F) {
            return;
        }

        renderOverlayCube(currentAlpha);
    }

    private static float resolveCurrentAlpha() {
        long now = System.currentTimeMillis();
        long elapsed = now - animationStartMillis;
        // Clearing the flag makes later frames return at the first check in onRenderLevelStage.
        if (elapsed >= animationTotalMillis) {
            animationEnabled = false;
            notifyAnimationComplete();
            return 0.0F;
        }

        // Example: total 2000, in 500, out 500 gives a hold of 1000. At elapsed 1200 the alpha is
        // the peak. At 1750, fade-out elapsed is 250, t is 0.5, smoothStep is 0.5, and the alpha
        // is half the peak.
        long holdMillis = Math.max(0L, animationTotalMillis - animationFadeInMillis - animationFadeOutMillis);
        // The second test avoids dividing by zero: with no fade-in, the alpha starts at the hold
        // value.
        if (elapsed < animationFadeInMillis && animationFadeInMillis > 0L) {
            float t = elapsed / (float) animationFadeInMillis;
            return animationPeakAlpha * smoothStep(t);
        }
        if (elapsed < animationFadeInMillis + holdMillis) {
            return animationPeakAlpha;
        }
        // A zero fade-out would divide by zero, so that case falls through to zero alpha.
        if (animationFadeOutMillis > 0L) {
            long fadeOutElapsed = elapsed - animationFadeInMillis - holdMillis;
            float t = fadeOutElapsed / (float) animationFadeOutMillis;
            return animationPeakAlpha * (1.0F - smoothStep(t));
        }
        return 0.0F;
    }

    private static void notifyAnimationComplete() {
        if (completionNotified) {
            return;
        }
        completionNotified = true;
        // The field is cleared before the run, so a listener the callback installs, or a new
        // animation it starts, is kept for the next cycle.
        Runnable listener = animationCompleteListener;
        animationCompleteListener = null;
        if (listener != null) {
            listener.run();
        }
    }

    // Draws a large translucent cube around the camera so the whole view is tinted.
    private static void renderOverlayCube(float layerAlpha) {
        // A new Matrix4f is the identity, so corners go to the buffer unchanged. Any placement
        // comes from the matrices already set in RenderSystem.
        float radius = 256.0F;
        Matrix4f matrix = new Matrix4f();
        // Opacity becomes a byte: 0.5 × 255 = 127.5 rounds to 128.
        int alphaInt = Math.round(layerAlpha * 255.0F);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // With culling off, the inside faces show. With depth writes and testing off, the tint
        // covers everything and leaves the depth buffer unchanged.
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        // Six calls of four corners each, as QUADS mode needs, one per cube side at ±radius.
        addFace(buffer, matrix, -radius, -radius, -radius, radius, -radius, -radius, radius, radius, -radius, -radius, radius, -radius, alphaInt);
        addFace(buffer, matrix, -radius, -radius, radius, -radius, radius, radius, radius, radius, radius, radius, -radius, radius, alphaInt);
        addFace(buffer, matrix, -radius, -radius, -radius, -radius, radius, -radius, -radius, radius, radius, -radius, -radius, radius, alphaInt);
        addFace(buffer, matrix, radius, -radius, -radius, radius, -radius, radius, radius, radius, radius, radius, radius, -radius, alphaInt);
        addFace(buffer, matrix, -radius, radius, -radius, radius, radius, -radius, radius, radius, radius, -radius, radius, radius, alphaInt);
        addFace(buffer, matrix, -radius, -radius, -radius, -radius, -radius, radius, radius, -radius, radius, radius, -radius, -radius, alphaInt);

        tesselator.m_85914_();

        // These set fixed enabled and disabled values rather than bringing back whatever state was
        // in effect before.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    private static void addFace(BufferBuilder buffer, Matrix4f matrix,
                                float x1, float y1, float z1,
                                float x2, float y2, float z2,
                                float x3, float y3, float z3,
                                float x4, float y4, float z4,
                                int alphaInt) {
        buffer.m_252986_(matrix, x1, y1, z1).m_6122_(COLOR_R, COLOR_G, COLOR_B, alphaInt).m_5752_();
        buffer.m_252986_(matrix, x2, y2, z2).m_6122_(COLOR_R, COLOR_G, COLOR_B, alphaInt).m_5752_();
        buffer.m_252986_(matrix, x3, y3, z3).m_6122_(COLOR_R, COLOR_G, COLOR_B, alphaInt).m_5752_();
        buffer.m_252986_(matrix, x4, y4, z4).m_6122_(COLOR_R, COLOR_G, COLOR_B, alphaInt).m_5752_();
    }

    /**
     * Returns min below the range, otherwise the smaller of value and max.
     */
    private static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        return Math.min(value, max);
    }

    /**
     * Computes 3x² − 2x³ on the clamped input, so t = 0.25 gives 0.15625 and t = 0.5 gives 0.5.
     * The slope is flat at both ends.
     */
    private static float smoothStep(float t) {
        float x = clamp(t, 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }
}
