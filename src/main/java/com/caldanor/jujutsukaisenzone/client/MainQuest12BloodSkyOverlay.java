/*
 * Tints the world blood red for the main 1-2 entry scene while show() is in effect. A shared
 * active flag and a wall-clock start time feed currentBlend, which eases from 0 to 0.88 over 3000
 * ms. The fog color event blends the fog toward deep red by that amount. The render stage event
 * draws a red translucent cube whose alpha is the blend times 0.32. hide() clears the flag, and
 * both effects drop at once with no fade-out.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * 主线 1-2 入场：血色天空。
 *
 * <p>雾色逐渐混合为深红，并在 AFTER_CUTOUT_BLOCKS 阶段绘制一个六面深红的半透明立方体。</p>
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class MainQuest12BloodSkyOverlay {
	/** 渐变到血色的时长（tick）。 */
	private static final int FADE_IN_TICKS = 60;
	/** 峰值混合强度。 */
	private static final float PEAK_BLEND = 0.88f;

	/** 雾色：深暗血色。 */
	private static final float FOG_R = 0.58f;
	private static final float FOG_G = 0.05f;
	private static final float FOG_B = 0.05f;
	/** 立方体面颜色。 */
	private static final int OVERLAY_R = 160;
	private static final int OVERLAY_G = 12;
	private static final int OVERLAY_B = 12;
	/** 立方体峰值不透明度。 */
	private static final float OVERLAY_PEAK_ALPHA = 0.32f;

	/**
	 * Static state is shared by both event handlers and is written only by show and hide.
	 */
	private static boolean active;
	private static long fadeInStartMillis;

	private MainQuest12BloodSkyOverlay() {
	}

	/**
	 * Right after show() this returns false, because zero elapsed time gives a blend of 0. It
	 * becomes true once at least 1 ms has passed.
	 */
	public static boolean isActive() {
		return active && currentBlend() > 0f;
	}

	/**
	 * Calling show again while active restarts the fade from zero.
	 */
	public static void show() {
		active = true;
		fadeInStartMillis = System.currentTimeMillis();
	}

	public static void hide() {
		active = false;
	}

	@SubscribeEvent
	public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
		// The blend needs no separate active check here, because currentBlend returns 0 when
		// inactive.
		float blend = currentBlend();
		if (blend <= 0f) {
			return;
		}
		// At the full blend of 0.88, a white fog channel of 1.0 becomes 1.0 + (0.58 - 1.0) * 0.88,
		// which is about 0.63 red.
		event.setRed(lerp(event.getRed(), FOG_R, blend));
		event.setGreen(lerp(event.getGreen(), FOG_G, blend));
		event.setBlue(lerp(event.getBlue(), FOG_B, blend));
	}

	@SubscribeEvent
	public static void onRenderLevelStage(RenderLevelStageEvent event) {
		// The cube is drawn only at AFTER_CUTOUT_BLOCKS. Any other stage returns immediately so it
		// is drawn at most once per stage pass.
		if (!active || event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
			return;
		}
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
			return;
		}
		float blend = currentBlend();
		if (blend <= 0f) {
			return;
		}
		renderOverlayCube(blend * OVERLAY_PEAK_ALPHA);
	}

	private static float currentBlend() {
		if (!active) {
			return 0f;
		}
		// Elapsed time is wall-clock, so the fade keeps running even when no game ticks advance. A
		// negative elapsed value clamps to 0 in smoothStep.
		long elapsed = System.currentTimeMillis() - fadeInStartMillis;
		// 60 ticks at 50 ms each is 3000 ms. At 1500 ms, t is 0.5, smoothStep gives 0.5 and the
		// blend is 0.44.
		long fadeInMillis = FADE_IN_TICKS * 50L;
		// This branch is reached only if FADE_IN_TICKS is zero or less. It then jumps straight to
		// the peak.
		if (fadeInMillis <= 0L) {
			return PEAK_BLEND;
		}
		float t = Math.min(1f, (float) elapsed / (float) fadeInMillis);
		return PEAK_BLEND * smoothStep(t);
	}

	/**
	 * 绘制六面深红的半透明立方体（不写深度、不做深度测试）。
	 */
	private static void renderOverlayCube(float layerAlpha) {
		float radius = 256f;
		// An identity matrix passes the ±256 corner values to the buffer unchanged.
		Matrix4f matrix = new Matrix4f();
		// At the peak, 0.88 × 0.32 × 255 rounds to 72. Early in the fade the value rounds to 0 and
		// the draw is skipped.
		int alphaInt = Math.round(layerAlpha * 255f);
		if (alphaInt <= 0) {
			return;
		}
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		// With cull off, every face shows whichever way its vertices wind. With depth writes and
		// depth test off, terrain does not hide the cube and the cube does not block what is drawn
		// after it.
		RenderSystem.disableCull();
		RenderSystem.depthMask(false);
		RenderSystem.disableDepthTest();
		RenderSystem.setShader(GameRenderer::m_172811_);
		Tesselator tesselator = Tesselator.m_85913_();
		BufferBuilder buffer = tesselator.m_85915_();
		buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
		// -z
		addFace(buffer, matrix, -radius, -radius, -radius, radius, -radius, -radius, radius, radius, -radius, -radius, radius, -radius, alphaInt);
		// +z
		addFace(buffer, matrix, -radius, -radius, radius, -radius, radius, radius, radius, radius, radius, radius, -radius, radius, alphaInt);
		// -x
		addFace(buffer, matrix, -radius, -radius, -radius, -radius, radius, -radius, -radius, radius, radius, -radius, -radius, radius, alphaInt);
		// +x
		addFace(buffer, matrix, radius, -radius, -radius, radius, -radius, radius, radius, radius, radius, radius, radius, -radius, alphaInt);
		// top (+y)
		addFace(buffer, matrix, -radius, radius, -radius, radius, radius, -radius, radius, radius, radius, -radius, radius, radius, alphaInt);
		// bottom (-y)
		addFace(buffer, matrix, -radius, -radius, -radius, -radius, -radius, radius, radius, -radius, radius, radius, -radius, -radius, alphaInt);
		// After the buffer is drawn, the states switched off above are turned back on and blending
		// is turned off.
		tesselator.m_85914_();
		RenderSystem.depthMask(true);
		RenderSystem.enableDepthTest();
		RenderSystem.enableCull();
		RenderSystem.disableBlend();
	}

	private static void addFace(BufferBuilder buffer, Matrix4f matrix,
							   float x1, float y1, float z1, float x2, float y2, float z2,
							   float x3, float y3, float z3, float x4, float y4, float z4, int alphaInt) {
		buffer.m_252986_(matrix, x1, y1, z1).m_6122_(OVERLAY_R, OVERLAY_G, OVERLAY_B, alphaInt).m_5752_();
		buffer.m_252986_(matrix, x2, y2, z2).m_6122_(OVERLAY_R, OVERLAY_G, OVERLAY_B, alphaInt).m_5752_();
		buffer.m_252986_(matrix, x3, y3, z3).m_6122_(OVERLAY_R, OVERLAY_G, OVERLAY_B, alphaInt).m_5752_();
		buffer.m_252986_(matrix, x4, y4, z4).m_6122_(OVERLAY_R, OVERLAY_G, OVERLAY_B, alphaInt).m_5752_();
	}

	private static float lerp(float from, float to, float t) {
		return from + (to - from) * t;
	}

	/**
	 * Hermite easing: 3x² - 2x³, with the input clamped to 0..1, so the start and end of the fade
	 * are gentle.
	 */
	private static float smoothStep(float t) {
		float x = Math.min(1f, Math.max(0f, t));
		return x * x * (3f - 2f * x);
	}
}
