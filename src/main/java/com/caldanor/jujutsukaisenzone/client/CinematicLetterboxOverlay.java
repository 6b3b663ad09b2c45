/*
 * Draws a timed cinematic over the GUI: black bars growing in from the top and bottom edges, a
 * caption in the bottom bar and, optionally, a centered gesture image. play converts tick
 * durations to wall-clock milliseconds and starts the timer. On each post-GUI render event,
 * resolveFade and smoothStep turn elapsed time into a fade, the bar height is scaled by that fade,
 * and the parts are drawn. The effect ends itself in resolveFade once total time has passed. State
 * is static, so calling play again restarts a running effect.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CinematicLetterboxOverlay {
    private static final int BAR_COLOR = 0xFF000000;
    /**
     * The pose stack is translated by this z before drawing, and depth testing is off for the
     * whole overlay.
     */
    private static final float DRAW_Z = 1000.0F;
    private static final String CAPTION = "領域展開　無量空処";
    private static final int CAPTION_RGB = 0xFFFFFF;
    private static final ResourceLocation GESTURE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "jujutsukaisenzone", "textures/gui/domain/ryouiki_tenkai_muryoukuusho.png");
    /**
     * Pixel size of the gesture texture. It keeps the aspect ratio when scaling and also gives the
     * full UV region.
     */
    private static final int GESTURE_TEX_W = 1311;
    private static final int GESTURE_TEX_H = 3355;
    /**
     * The gesture fills at most 92% of the height between the full bars and at most 42% of the
     * screen width, whichever limit is tighter.
     */
    private static final float GESTURE_HEIGHT_FIT = 0.92F;
    private static final float GESTURE_WIDTH_CAP = 0.42F;

    private static boolean active;
    private static boolean showGesture;
    private static long startMillis;
    private static long totalMillis;
    private static long fadeInMillis;
    private static long fadeOutMillis;
    private static float targetBarFraction;

    private CinematicLetterboxOverlay() {
    }

    /**
     * Durations are in ticks at 50 ms each. When fade-in plus fade-out exceeds the total, only
     * fade-out is shortened: total 20, fade-in 15 and fade-out 10 give overflow 5, so fade-out
     * becomes 5.
     */
    public static void play(int totalTicks, int fadeInTicks, int fadeOutTicks, float barFraction, boolean showGestureImage) {
        int safeTotalTicks = Math.max(totalTicks, 1);
        int safeFadeInTicks = Math.max(fadeInTicks, 0);
        int safeFadeOutTicks = Math.max(fadeOutTicks, 0);
        if (safeFadeInTicks + safeFadeOutTicks > safeTotalTicks) {
            int overflow = safeFadeInTicks + safeFadeOutTicks - safeTotalTicks;
            safeFadeOutTicks = Math.max(0, safeFadeOutTicks - overflow);
        }

        active = true;
        showGesture = showGestureImage;
        startMillis = System.currentTimeMillis();
        totalMillis = safeTotalTicks * 50L;
        fadeInMillis = safeFadeInTicks * 50L;
        fadeOutMillis = safeFadeOutTicks * 50L;
        // Each bar is capped at half the screen height, so the two bars together can cover at most
        // the whole screen.
        targetBarFraction = Mth.m_14036_(barFraction, 0.0F, 0.50F);
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * LOWEST priority runs this after other listeners of the same event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!active) {
            return;
        }

        float fade = resolveFade();
        if (fade <= 0.0F) {
            return;
        }

        int width = event.getWindow().m_85445_();
        int height = event.getWindow().m_85446_();
        // Bars grow with the fade: height 480, fraction 0.12 and fade 0.5 give round(28.8) = 29 px
        // per bar.
        int barHeight = Math.round(height * targetBarFraction * fade);
        // Drawing still goes ahead at zero bar height when the gesture is on.
        if (barHeight <= 0 && !showGesture) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        graphics.m_280262_();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);

        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, DRAW_Z);

        if (barHeight > 0) {
            graphics.m_280509_(0, 0, width, barHeight, BAR_COLOR);
            // The bottom bar spans from height - barHeight to the bottom edge.
            graphics.m_280509_(0, height - barHeight, width, height, BAR_COLOR);
            drawBottomCaption(graphics, width, height, barHeight, fade);
        }

        if (showGesture) {
            drawCenterGesture(graphics, width, height, fade);
        }

        graphics.m_280168_().m_85849_();
        graphics.m_280262_();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    private static void drawBottomCaption(GuiGraphics graphics, int width, int height, int barHeight, float fade) {
        Font font = Minecraft.m_91087_().f_91062_;
        // The caption is skipped until the bar is at least font.f_92710_ + 2 pixels tall, so it
        // never sticks out of a thin bar early in the fade.
        if (barHeight < font.f_92710_ + 2) {
            return;
        }

        int alpha = Math.round(255.0F * fade);
        if (alpha <= 0) {
            return;
        }

        // The fade goes into the alpha byte: fade 0.5 gives alpha round(127.5) = 128, which makes
        // the color 0x80FFFFFF.
        int color = (alpha << 24) | CAPTION_RGB;
        // Centers the text in the bottom bar: height 480, barHeight 58 and f_92710_ 9 give textY
        // 480 - 33 = 447.
        int textY = height - (barHeight + font.f_92710_) / 2;
        graphics.m_280137_(font, CAPTION, width / 2, textY, color);
    }

    private static void drawCenterGesture(GuiGraphics graphics, int width, int height, float fade) {
        if (fade <= 0.01F) {
            return;
        }

        // Layout uses the full target bar height rather than the faded one, so the image stays in
        // place while the bars animate.
        int fullBarHeight = Math.round(height * targetBarFraction);
        int middleTop = fullBarHeight;
        // At least 1, so the area stays positive when the bars cover the whole screen.
        int middleHeight = Math.max(1, height - fullBarHeight * 2);

        float maxH = middleHeight * GESTURE_HEIGHT_FIT;
        float maxW = width * GESTURE_WIDTH_CAP;
        // Example at 1920x1080 with fraction 0.12: bars are 130, the middle is 820, maxH is 754.4
        // and maxW is 806.4. The scales are 0.2249 and 0.6151, so height wins and the image is
        // about 295x754.
        float scale = Math.min(maxH / GESTURE_TEX_H, maxW / GESTURE_TEX_W);

        int drawW = Math.max(1, Math.round(GESTURE_TEX_W * scale));
        int drawH = Math.max(1, Math.round(GESTURE_TEX_H * scale));
        int x = (width - drawW) / 2;
        int y = middleTop + (middleHeight - drawH) / 2;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The image fades through the shader color alpha. Color and blending are reset right
        // after, so later GUI drawing isn't tinted.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, fade);
        graphics.m_280411_(GESTURE_TEXTURE, x, y, drawW, drawH, 0.0F, 0.0F,
                GESTURE_TEX_W, GESTURE_TEX_H, GESTURE_TEX_W, GESTURE_TEX_H);
        graphics.m_280262_();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    private static float resolveFade() {
        // Eases in over fadeInMillis, holds at 1, then eases out. With total 2000, fade-in 500 and
        // fade-out 500: at 250 ms the fade is 0.5, at 1000 ms it is 1, and at 1750 ms it is 1 -
        // smoothStep(0.5) = 0.5.
        long elapsed = System.currentTimeMillis() - startMillis;
        // The effect switches itself off only here, and only while this runs, which is during GUI
        // rendering.
        if (elapsed >= totalMillis) {
            active = false;
            showGesture = false;
            return 0.0F;
        }

        long holdMillis = Math.max(0L, totalMillis - fadeInMillis - fadeOutMillis);
        if (elapsed < fadeInMillis && fadeInMillis > 0L) {
            return smoothStep(elapsed / (float) fadeInMillis);
        }

        if (elapsed < fadeInMillis + holdMillis) {
            return 1.0F;
        }

        if (fadeOutMillis > 0L) {
            long fadeOutElapsed = elapsed - fadeInMillis - holdMillis;
            return 1.0F - smoothStep(fadeOutElapsed / (float) fadeOutMillis);
        }

        return 0.0F;
    }

    /**
     * Applies 3x² - 2x³ to input bounded to 0..1; for example, 0.25 gives 0.15625.
     */
    private static float smoothStep(float t) {
        float x = Mth.m_14036_(t, 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }
}
