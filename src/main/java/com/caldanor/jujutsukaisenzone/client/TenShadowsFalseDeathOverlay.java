package com.caldanor.jujutsukaisenzone.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Covers the screen with a translucent dark veil (with dark edge vignette) and a title/hint while
 * the local client is on the Ten Shadows false-death camera.
 *
 * <p>Renders in {@link RenderGuiEvent.Post} at {@link EventPriority#LOW}, after the regular HUD.
 */
@Mod.EventBusSubscriber(
        modid = "jujutsukaisenzone",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT
)
public final class TenShadowsFalseDeathOverlay {

    /** Veil alpha at full fade. */
    private static final int VEIL_ALPHA = 140;

    /** Dark edge vignette max alpha. */
    private static final int EDGE_ALPHA = 90;

    /**
     * Thickness in pixels of each vignette band.
     */
    private static final int EDGE_SIZE = 48;

    /** Dark RGB for the veil; alpha is applied separately in {@link #colorWithAlpha}. */
    private static final int VEIL_RGB = 0x0A0A12;

    private static final int FADE_MS = 450;

    private TenShadowsFalseDeathOverlay() {
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!ClientTenShadowsFalseDeathState.isLocalCameraActive()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return;
        }

        // The veil fades in over FADE_MS. A fade of 0 or less draws nothing at all.
        float fade = ClientTenShadowsFalseDeathState.localVeilFade(FADE_MS);
        if (fade <= 0.0F) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        int width = event.getWindow().m_85445_();
        int height = event.getWindow().m_85446_();

        // Example: fade 0.5 gives alpha round(140 × 0.5) = 70.
        int veilAlpha = Math.round(VEIL_ALPHA * fade);
        graphics.m_280509_(0, 0, width, height, colorWithAlpha(VEIL_RGB, veilAlpha));

        drawEdgeVignette(graphics, width, height, Math.round(EDGE_ALPHA * fade));

        Font font = minecraft.f_91062_;
        Component title = Component.m_237115_("hud.jujutsukaisenzone.ten_shadows_false_death");
        Component hint = Component.m_237115_("hud.jujutsukaisenzone.ten_shadows_false_death.hint");
        int titleAlpha = Math.round(230 * fade);
        int hintAlpha = Math.round(180 * fade);
        // The font draws an alpha byte below 4 as opaque, so the text waits for a visible fade.
        if (hintAlpha < 4) {
            return;
        }
        // The title sits 18 px above screen center and the hint 14 px below the title. Both are
        // centered horizontally by text width.
        int titleY = height / 2 - 18;
        int hintY = titleY + 14;
        int titleX = (width - font.m_92852_(title)) / 2;
        int hintX = (width - font.m_92852_(hint)) / 2;
        graphics.m_280614_(font, title, titleX, titleY, colorWithAlpha(0xE8E8F0, titleAlpha), true);
        graphics.m_280614_(font, hint, hintX, hintY, colorWithAlpha(0xA0A0B0, hintAlpha), false);
    }

    private static void drawEdgeVignette(GuiGraphics graphics, int width, int height, int maxAlpha) {
        if (maxAlpha <= 0) {
            return;
        }
        // Each step draws 1 px lines on all four edges, with alpha falling linearly inward.
        // Example: with max 90, i = 0 gives 90 and i = 24 gives 45. The bands overlap at the
        // corners, so corners are darker.
        for (int i = 0; i < EDGE_SIZE; i++) {
            float t = 1.0F - i / (float) EDGE_SIZE;
            int alpha = Math.round(maxAlpha * t);
            if (alpha <= 0) {
                continue;
            }
            int color = colorWithAlpha(0x000000, alpha);
            graphics.m_280509_(0, i, width, i + 1, color);
            graphics.m_280509_(0, height - 1 - i, width, height - i, color);
            graphics.m_280509_(i, 0, i + 1, height, color);
            graphics.m_280509_(width - 1 - i, 0, width - i, height, color);
        }
    }

    /**
     * Alpha is clamped to 0..255 first so it cannot spill past the top byte. Example: alpha 140
     * with 0x0A0A12 gives 0x8C0A0A12.
     */
    private static int colorWithAlpha(int rgb, int alpha) {
        alpha = Mth.m_14045_(alpha, 0, 255);
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }
}
