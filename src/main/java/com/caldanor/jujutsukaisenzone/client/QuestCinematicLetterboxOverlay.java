/*
 * Draws black bars at the top and bottom of the screen that grow in and shrink out over time, with
 * a caption revealed a few characters at a time inside the bottom bar. show starts the fade-in,
 * captures the user's hide-GUI setting and starts narration. The client tick closes screens,
 * reapplies hide-GUI, advances the typewriter and can finish a fade-out. The render tick computes
 * the fade, draws the bars and text, and can also finish the fade-out. hide starts a timed
 * fade-out that restores the setting when it completes, while clearImmediate does this at once.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Cinematic letterbox: black top and bottom bars plus an optional typewriter caption centered in the bottom bar.
 *
 * <p>Narration via {@link QuestDialogVoice} starts when a new caption is passed to {@link #show}. The vanilla "Hide GUI" option is forced on while
 * the overlay is active.</p>
 *
 * <p>Text reveals three characters per client tick. Fades use wall-clock ms for smooth in/out.</p>
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class QuestCinematicLetterboxOverlay {

    private static final int BAR_COLOR = 0xFF000000;
    /**
     * Minimum bar height as a share of screen height; 240 pixels give 28.8 before fading.
     */
    private static final float BAR_FRACTION = 0.12f;
    private static final long FADE_IN_MILLIS = 500L;
    private static final long FADE_OUT_MILLIS = 1_000L;
    private static final int TYPEWRITER_CHARS_PER_TICK = 3;
    private static boolean active;
    private static boolean hiding;
    private static String captionKey = "";
    /**
     * Shared by the fade-in and the fade-out; resolveFade uses the hiding flag to decide which one
     * it measures.
     */
    private static long fadeStartMillis;
    private static int revealedChars;
    /**
     * hideGuiCached holds the user's setting from before forcing, and forcingHideGui ensures it is
     * captured only once, so a second show does not save the forced true value.
     */
    private static boolean hideGuiCached;
    private static boolean forcingHideGui;

    private QuestCinematicLetterboxOverlay() {
    }

    public static void show(String onScreenTextTranslateKey) {
        String next = onScreenTextTranslateKey == null ? "" : onScreenTextTranslateKey;
        // Showing the same key again leaves the typewriter progress and narration as they are.
        boolean captionChanged = !next.equals(captionKey);
        if (captionChanged) {
            captionKey = next;
            revealedChars = 0;
            // A new caption restarts the typewriter and its narration.
            QuestDialogVoice.playCaption(next);
        }

        if (!active) {
            active = true;
            hiding = false;
            fadeStartMillis = System.currentTimeMillis();
            beginForceHideGui();
        } else if (hiding) {
            hiding = false;
            fadeStartMillis = System.currentTimeMillis();
            beginForceHideGui();
            // hide stopped narration, so the same caption starts it again.
            if (!captionChanged) {
                QuestDialogVoice.playCaption(next);
            }
        }
    }

    public static void hide() {
        // Even when inactive, a forced hide-GUI option is released.
        if (!active) {
            endForceHideGui();
            return;
        }
        // A second hide during fade-out keeps the original timer.
        if (hiding) {
            return;
        }
        hiding = true;
        fadeStartMillis = System.currentTimeMillis();
        // Stop narration as soon as the fade-out begins.
        QuestDialogVoice.stop();
    }

    public static void clearImmediate() {
        active = false;
        hiding = false;
        captionKey = "";
        revealedChars = 0;
        QuestDialogVoice.stop();
        endForceHideGui();
    }

    public static boolean isActive() {
        return active;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !active) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ != null) {
            minecraft.m_91152_(null);
        }
        if (forcingHideGui) {
            // Reapplied every tick, so turning hide-GUI off during the cinematic does not last.
            minecraft.f_91066_.f_92062_ = true;
        }

        if (hiding) {
            // The fade-out is also ended here because the render handler returns early when there
            // is no level or player.
            resolveFade();
            if (!active) {
                return;
            }
        }

        if (hiding || captionKey.isBlank()) {
            return;
        }

        String full = Component.m_237115_(captionKey).getString();
        if (revealedChars < full.length()) {
            // A 10-character caption shows 3, 6, 9, then 10 characters over four ticks.
            revealedChars = Math.min(full.length(), revealedChars + TYPEWRITER_CHARS_PER_TICK);
        }
    }

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !active) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }
        if (forcingHideGui) {
            minecraft.f_91066_.f_92062_ = true;
        }

        // May end the overlay if the fade-out has just run out, in which case it returns 0.
        float fade = resolveFade();
        if (fade <= 0f) {
            return;
        }

        int sw = minecraft.m_91268_().m_85445_();
        int sh = minecraft.m_91268_().m_85446_();
        Font font = minecraft.f_91062_;
        int maxWidth = Math.max(16, sw - 40);

        String full = captionKey.isBlank() ? "" : Component.m_237115_(captionKey).getString();
        Component fullStyled = QuestDialogCaptionStyle.style(full, full);
        String visiblePlain = full.isEmpty() ? "" : full.substring(0, Math.min(revealedChars, full.length()));
        Component visibleStyled = QuestDialogCaptionStyle.style(full, visiblePlain);
        // Wrapping the full caption fixes the bar height and text position from the start, so
        // revealing more characters never moves the block; lines holds only the visible part.
        List<FormattedCharSequence> layoutLines = full.isEmpty()
                ? List.of()
                : font.m_92923_(fullStyled, maxWidth);
        List<FormattedCharSequence> lines = visiblePlain.isEmpty()
                ? List.of()
                : font.m_92923_(visibleStyled, maxWidth);

        int lineHeight = font.f_92710_;
        int textBlockH = layoutLines.isEmpty() ? 0 : layoutLines.size() * lineHeight;
        // For example, sh 240 with two 9-pixel lines gives max(28.8, 26) = 28.8, and a fade of 0.5
        // makes this 14; the cap is a third of the screen, 80 pixels.
        int barHeight = Math.round(Math.max(sh * BAR_FRACTION, textBlockH + 8) * fade);
        barHeight = Math.min(barHeight, sh / 3);
        if (barHeight <= 0) {
            return;
        }

        // This draws from the render tick instead of a GUI event, so it sets its own sw-by-sh
        // orthographic projection and pushes the model view back 2000 into the 1000 to 3000 depth
        // range. Both are restored at the end.
        RenderSystem.backupProjectionMatrix();
        Matrix4f ortho = new Matrix4f().setOrtho(0.0F, (float) sw, (float) sh, 0.0F, 1000.0F, 3000.0F);
        RenderSystem.setProjectionMatrix(ortho, VertexSorting.f_276633_);

        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_166856_();
        modelView.m_85837_(0.0D, 0.0D, -2000.0D);
        RenderSystem.applyModelViewMatrix();

        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_());
        graphics.m_280509_(0, 0, sw, barHeight, BAR_COLOR);
        int bottomY0 = sh - barHeight;
        graphics.m_280509_(0, bottomY0, sw, sh, BAR_COLOR);
        // Text is skipped until the bar can hold one line plus 2 pixels, so early fade-in frames
        // show bars only.
        if (!lines.isEmpty() && barHeight >= lineHeight + 2) {
            int textAlpha = Math.round(255f * fade);
            if (textAlpha > 0) {
                // The fade goes into the alpha byte: a fade of 0.5 gives alpha 128 and color
                // 0x80FFFFFF.
                int drawColor = (textAlpha << 24) | 0xFFFFFF;
                // Centers the full text block in the bottom bar: sh 240, barHeight 29 and
                // textBlockH 18 give y = 240 - 23 = 217.
                int y = sh - (barHeight + textBlockH) / 2;
                for (FormattedCharSequence line : lines) {
                    int tw = font.m_92724_(line);
                    int x = (sw - tw) / 2;
                    graphics.m_280649_(font, line, x, y, drawColor, false);
                    y += lineHeight;
                }
            }
        }

        graphics.m_280262_();
        modelView.m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
    }

    private static void beginForceHideGui() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!forcingHideGui) {
            hideGuiCached = minecraft.f_91066_.f_92062_;
            forcingHideGui = true;
        }
        minecraft.f_91066_.f_92062_ = true;
    }

    private static void endForceHideGui() {
        if (!forcingHideGui) {
            return;
        }
        Minecraft.m_91087_().f_91066_.f_92062_ = hideGuiCached;
        forcingHideGui = false;
        hideGuiCached = false;
    }

    private static float resolveFade() {
        // Both fades measure wall-clock time, so their speed does not depend on tick or frame
        // rate.
        long elapsed = System.currentTimeMillis() - fadeStartMillis;
        if (hiding) {
            // When the fade-out completes, all state is reset and the user's hide-GUI setting is
            // restored.
            if (elapsed >= FADE_OUT_MILLIS) {
                active = false;
                hiding = false;
                captionKey = "";
                revealedChars = 0;
                endForceHideGui();
                return 0f;
            }
            // Halfway through, at 500 of 1000 ms, the eased value is 0.5, so the fade is 0.5.
            float t = elapsed / (float) FADE_OUT_MILLIS;
            return 1f - smoothStep(t);
        }

        if (elapsed >= FADE_IN_MILLIS) {
            return 1f;
        }
        float t = elapsed / (float) FADE_IN_MILLIS;
        return smoothStep(t);
    }

    private static float smoothStep(float t) {
        // t is clamped to the 0 to 1 range, then eased with x*x*(3-2x): 0.25 gives 0.15625, and
        // 0.5 gives 0.5.
        float x = Mth.m_14036_(t, 0f, 1f);
        return x * x * (3f - 2f * x);
    }
}
