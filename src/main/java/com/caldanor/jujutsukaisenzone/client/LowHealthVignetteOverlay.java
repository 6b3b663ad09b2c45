/*
 * Draws a red vignette around the screen edges that grows larger and more opaque as the local
 * player's health drops to 20% of maximum or below. Renderer runs after the hotbar overlay and
 * defers to CustomSegmentedHealthHud.shouldRender on whether to draw at all. It gets an intensity
 * from resolveIntensity and passes it to draw, which paints the top and bottom gradients, then the
 * left and right ones, as one-pixel strips.
 */
package com.caldanor.jujutsukaisenzone.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class LowHealthVignetteOverlay {

    private static final float LOW_HEALTH_THRESHOLD = 0.2F;
    private static final int MAX_EDGE_ALPHA = 170;
    private static final int MIN_EDGE_SIZE = 28;
    private static final int MAX_EDGE_SIZE = 56;

    private LowHealthVignetteOverlay() {}

    /**
     * Example with a maximum of 20: health 2 gives ratio 0.1 and intensity (0.2 - 0.1) / 0.2 =
     * 0.5; health 4 gives 0; health 0 gives 1. A non-positive maximum returns 0 before any
     * division.
     */
    static float resolveIntensity(Player player) {
        float maxHealth = player.m_21233_();
        if (maxHealth <= 0.0F) {
            return 0.0F;
        }

        float ratio = player.m_21223_() / maxHealth;
        if (ratio > LOW_HEALTH_THRESHOLD) {
            return 0.0F;
        }

        // HP が低いほどビネットが濃くなるようにする。
        return Mth.m_14036_((LOW_HEALTH_THRESHOLD - ratio) / LOW_HEALTH_THRESHOLD, 0.0F, 1.0F);
    }

    static void draw(GuiGraphics graphics, int screenWidth, int screenHeight, float intensity) {
        if (intensity <= 0.0F) {
            return;
        }

        // Intensity 0.5 gives a 42-pixel edge with alpha 85; intensity 1 gives 56 pixels with
        // alpha 170.
        int edgeSize = MIN_EDGE_SIZE + Math.round((MAX_EDGE_SIZE - MIN_EDGE_SIZE) * intensity);
        int maxAlpha = Math.round(MAX_EDGE_ALPHA * intensity);

        drawEdgeGradient(graphics, screenWidth, screenHeight, edgeSize, maxAlpha, true);
        drawEdgeGradient(graphics, screenWidth, screenHeight, edgeSize, maxAlpha, false);
    }

    private static void drawEdgeGradient(
            GuiGraphics graphics,
            int screenWidth,
            int screenHeight,
            int edgeSize,
            int maxAlpha,
            boolean horizontal
    ) {
        // Strip i fades linearly inward from maxAlpha. Example: edge 42 and maxAlpha 85 at i = 21
        // give fade 0.5 and alpha 43. Corners receive both horizontal and vertical strips, so they
        // come out darker.
        for (int i = 0; i < edgeSize; i++) {
            float fade = 1.0F - (i / (float)edgeSize);
            int alpha = Math.round(maxAlpha * fade);
            if (alpha <= 0) {
                continue;
            }

            int color = colorWithAlpha(0xFF0000, alpha);
            if (horizontal) {
                graphics.m_280509_(0, i, screenWidth, i + 1, color);
                // Each pass draws the strip at distance i from both opposite edges, so both sides
                // fade the same way.
                int bottomY = screenHeight - 1 - i;
                graphics.m_280509_(0, bottomY, screenWidth, bottomY + 1, color);
            } else {
                graphics.m_280509_(i, 0, i + 1, screenHeight, color);
                int rightX = screenWidth - 1 - i;
                graphics.m_280509_(rightX, 0, rightX + 1, screenHeight, color);
            }
        }
    }

    private static int colorWithAlpha(int rgb, int alpha) {
        // The alpha is clamped to 0..255 and moved into the top byte. Example: alpha 85 with
        // 0xFF0000 gives 0x55FF0000.
        return (Mth.m_14045_(alpha, 0, 255) << 24) | (rgb & 0x00FFFFFF);
    }

    @Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class Renderer {

        private Renderer() {}

        @SubscribeEvent
        public static void onRenderGuiOverlayPost(RenderGuiOverlayEvent.Post event) {
            if (!event.getOverlay().equals(VanillaGuiOverlay.HOTBAR.type())) {
                return;
            }

            Minecraft minecraft = Minecraft.m_91087_();
            if (!CustomSegmentedHealthHud.shouldRender(minecraft)) {
                return;
            }

            Player player = minecraft.f_91074_;
            float intensity = resolveIntensity(player);
            if (intensity <= 0.0F) {
                return;
            }

            draw(event.getGuiGraphics(), event.getWindow().m_85445_(), event.getWindow().m_85446_(), intensity);
        }
    }
}
