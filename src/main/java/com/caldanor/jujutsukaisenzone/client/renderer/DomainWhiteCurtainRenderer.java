/*
 * Plays a timed full-screen white curtain drawn by a custom shader. play starts a wall-clock
 * timer. Each frame, at a single render stage (after cutout blocks, or after the level once
 * elevateAboveWorld is called), the progress fraction is computed, a decaying screen shake fires
 * once progress passes HOLD_END_PROGRESS, and a quad covering the screen is drawn with Progress
 * and Aspect uniforms. When the time runs out, every flag is reset by resolveProgress.
 */
package com.caldanor.jujutsukaisenzone.client.renderer;

import com.caldanor.jujutsukaisenzone.client.ScreenShakeApi;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** 领域全屏白幕动画。 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class DomainWhiteCurtainRenderer {
    /**
     * At 50 ms per tick this is 5250 ms.
     */
    public static final int DEFAULT_DURATION_TICKS = 105;

    /**
     * With the default duration, the shake fires at about 0.838 × 5250 ≈ 4400 ms.
     */
    private static final float HOLD_END_PROGRESS = 0.838F;

    /**
     * Length in ticks and peak angle in degrees passed to ScreenShakeApi.beginDecay.
     */
    private static final int HOLE_SHAKE_TICKS = 22;
    private static final float HOLE_SHAKE_MAX_DEG = 5.5F;

    private static boolean animationEnabled;
    private static boolean drawAboveWorld;
    private static boolean holeShakeTriggered;
    private static long animationStartMillis;
    private static long animationTotalMillis;

    private DomainWhiteCurtainRenderer() {
    }

    /**
     * Restarting resets the draw stage and the shake flag. Durations below one tick become 50 ms.
     */
    public static void play(int durationTicks) {
        animationEnabled = true;
        drawAboveWorld = false;
        holeShakeTriggered = false;
        animationStartMillis = System.currentTimeMillis();
        animationTotalMillis = Math.max(durationTicks, 1) * 50L;
    }

    /**
     * Ignored when no animation is running; the setting lasts until the animation ends or play is
     * called again.
     */
    public static void elevateAboveWorld() {
        if (animationEnabled) {
            drawAboveWorld = true;
        }
    }

    /**
     * Checks the time directly, so it reports false once the duration has passed, even before a
     * render event has cleared animationEnabled.
     */
    public static boolean isAnimating() {
        return animationEnabled && System.currentTimeMillis() - animationStartMillis < animationTotalMillis;
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (!animationEnabled) {
            return;
        }
        // Only one stage matches, so the curtain is drawn at most once per frame.
        RenderLevelStageEvent.Stage expected = drawAboveWorld
                ? RenderLevelStageEvent.Stage.AFTER_LEVEL
                : RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS;
        if (event.getStage() != expected) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }
        float progress = resolveProgress();
        // Negative progress means the animation just expired and its state has been reset.
        if (progress < 0.0F) {
            return;
        }
        // The shake is triggered before the shader check, so it still fires when the shader is not
        // loaded.
        maybeTriggerHoleShake(progress);
        ShaderInstance shader = DomainWhiteCurtainShaders.get();
        if (shader == null) {
            return;
        }
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        // A zero size would make the Aspect division invalid, so such frames are skipped.
        if (width <= 0 || height <= 0) {
            return;
        }
        renderFullscreen(shader, progress, width, height);
    }

    private static void maybeTriggerHoleShake(float progress) {
        if (holeShakeTriggered || progress < HOLD_END_PROGRESS) {
            return;
        }
        holeShakeTriggered = true;
        ScreenShakeApi.beginDecay(HOLE_SHAKE_TICKS, HOLE_SHAKE_MAX_DEG);
    }

    /**
     * Example: 2625 ms into 5250 ms gives progress 0.5.
     */
    private static float resolveProgress() {
        long elapsed = System.currentTimeMillis() - animationStartMillis;
        if (elapsed >= animationTotalMillis) {
            animationEnabled = false;
            drawAboveWorld = false;
            holeShakeTriggered = false;
            return -1.0F;
        }
        return Math.min(1.0F, (float) elapsed / (float) animationTotalMillis);
    }

    /**
     * The identity projection and model-view let the quad corners at ±1 cover the viewport
     * directly, with UVs running from 0,0 at bottom-left to 1,1 at top-right. Depth test and depth
     * writes are off, so the curtain covers the world without changing depth. The projection
     * backup and restore, and the push and pop, must stay paired.
     */
    private static void renderFullscreen(ShaderInstance shader, float progress, int width, int height) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.disableDepthTest();

        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(new Matrix4f(), VertexSorting.f_276633_);
        RenderSystem.getModelViewStack().m_85836_();
        RenderSystem.getModelViewStack().m_166856_();
        RenderSystem.applyModelViewMatrix();

        RenderSystem.setShader(() -> shader);
        setUniformFloat(shader, "Progress", progress);
        // Example: a 1920×1080 window gives about 1.78.
        setUniformFloat(shader, "Aspect", width / (float) height);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        Matrix4f matrix = new Matrix4f();
        // This vertex format must match the one the shader is created with in
        // DomainWhiteCurtainShaders.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        buffer.m_252986_(matrix, -1.0F, -1.0F, 0.0F).m_7421_(0.0F, 0.0F).m_5752_();
        buffer.m_252986_(matrix, 1.0F, -1.0F, 0.0F).m_7421_(1.0F, 0.0F).m_5752_();
        buffer.m_252986_(matrix, 1.0F, 1.0F, 0.0F).m_7421_(1.0F, 1.0F).m_5752_();
        buffer.m_252986_(matrix, -1.0F, 1.0F, 0.0F).m_7421_(0.0F, 1.0F).m_5752_();
        tesselator.m_85914_();

        RenderSystem.getModelViewStack().m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();

        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * Uniform names that the shader does not declare are skipped.
     */
    private static void setUniformFloat(ShaderInstance shader, String name, float value) {
        AbstractUniform uniform = shader.m_173356_(name);
        if (uniform != null) {
            uniform.m_5985_(value);
        }
    }
}
