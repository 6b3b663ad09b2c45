/*
 * Covers the screen with an opaque color that fades from dark red to black over one second, then
 * stays black until hide() is called. show() sets the active flag and records the start time. The
 * highest-priority GUI render hook fills the window with currentColor(), which is computed from
 * that start time. A client tick hook closes any open screen for as long as the overlay is active.
 * Calling show() again restarts the fade from full red.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class QuestRedBlackoutOverlay {

    private static final int RED_R = 0xA0;
    private static final int RED_G = 0x00;
    private static final int RED_B = 0x00;
    /**
     * Length of the red-to-black fade; after it the color is held at pure black.
     */
    private static final long FADE_TO_BLACK_MILLIS = 1000L;
    // Z offset for the full-screen fill.
    private static final float DRAW_Z = 2100.0F;

    private static boolean active;
    // Time the background starts transitioning from red to black.
    private static long startMillis;

    private QuestRedBlackoutOverlay() {}

    /** Starts the red-to-black background fade. */
    public static void show() {
        active = true;
        startMillis = System.currentTimeMillis();
    }

    /** Stops the background color fade. */
    public static void hide() {
        // Only the flag is cleared; startMillis is left as is until the next show() resets it.
        active = false;
    }

    public static boolean isActive() {
        return active;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !active) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Closes any open screen at the end of every tick, so menus cannot stay open while the
        // overlay is active.
        if (mc.f_91080_ != null) {
            mc.m_91152_(null);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!active) {
            return;
        }
        // Fills the whole screen with the current fade color, without depth testing.
        int width = event.getWindow().m_85445_();
        int height = event.getWindow().m_85446_();
        GuiGraphics graphics = event.getGuiGraphics();
        // Flushes pending GUI draws before depth state is changed, and again after the fill, so
        // only the fill is drawn with depth testing and depth writes off.
        graphics.m_280262_();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, DRAW_Z);
        graphics.m_280509_(0, 0, width, height, currentColor());
        graphics.m_280168_().m_85849_();
        graphics.m_280262_();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    /**
     * Interpolates each channel independently from the red color to black.
     */
    private static int currentColor() {
        float t = fadeProgress();
        int r = Math.round(Mth.m_14179_(t, RED_R, 0.0F));
        int g = Math.round(Mth.m_14179_(t, RED_G, 0.0F));
        int b = Math.round(Mth.m_14179_(t, RED_B, 0.0F));
        // Alpha is fixed at 0xFF, so the fill is always opaque. At 500 ms the smoothstep value is
        // 0.5 and red becomes round(160 * 0.5) = 80, giving 0xFF500000.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static float fadeProgress() {
        long elapsed = System.currentTimeMillis() - startMillis;
        if (elapsed >= FADE_TO_BLACK_MILLIS) {
            return 1.0F;
        }
        float linear = (float) elapsed / FADE_TO_BLACK_MILLIS;
        return smoothStep(linear);
    }

    private static float smoothStep(float t) {
        float x = Mth.m_14036_(t, 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }
}
