package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.registry.ModSounds;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Mission briefing:
 * <ul>
 *   <li>Nothing is drawn while {@link QuestBlackoutOverlay} is active; briefing text starts after that.</li>
 *   <li>1st line (ease-out slide and scale): the translated mission title</li>
 *   <li>2nd–5th lines (offset slide): current time, player name, [organization], [mission location]</li>
 *   <li>Right-aligned with a larger first line; empty lines (e.g. unknown organization/location) are skipped</li>
 *   <li>Briefing sound plays once the briefing actually becomes visible.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QuestMissionBriefingOverlay {

    /** Opaque white text; fade-in uses alpha multiply only. */
    private static final int COLOR_WHITE = 0xFFFFFF;
    private static final float TITLE_SCALE = 1.65F;
    private static final float TITLE_SCALE_START = 1.20F;
    private static final int MARGIN_RIGHT = 16;
    private static final int MARGIN_BOTTOM = 28;
    // Corner slide distance used by both title and subtitle entrances.
    private static final float SLIDE_PX = 28.0F;
    // Title animation length.
    private static final long TITLE_IN_MILLIS = 450L;
    // Staggered start delays for the metadata rows.
    private static final long[] META_DELAYS_MILLIS = {250L, 400L, 550L, 700L};
    // Each metadata row animation length after its delay.
    private static final long META_IN_MILLIS = 320L;
    // Hold duration (readability buffer).
    private static final long HOLD_MILLIS = 4300L;
    // Exit fade duration.
    private static final long FADE_OUT_MILLIS = 600L;
    /**
     * INTRO_END_MILLIS is 700 + 320 = 1020 ms, when the last metadata row finishes its entrance.
     * Changing the last delay entry shifts both the hold and the fade.
     */
    private static final long INTRO_END_MILLIS = META_DELAYS_MILLIS[META_DELAYS_MILLIS.length - 1] + META_IN_MILLIS;
    /**
     * TOTAL_MILLIS is 1020 + 4300 + 600 = 5920 ms. Once elapsed reaches it, the render tick calls
     * clear().
     */
    private static final long TOTAL_MILLIS = INTRO_END_MILLIS + HOLD_MILLIS + FADE_OUT_MILLIS;

    private static boolean active;
    private static boolean waitingForHud;
    private static boolean soundPlayed;
    // startMillis is captured at the moment the briefing actually becomes visible.
    private static long startMillis;
    /**
     * These keys and texts are never null. show() and clear() store "" in their place, so
     * rendering can call isEmpty() without null checks.
     */
    private static String titleKey = "";
    private static String orgKey = "";
    private static String locationKey = "";
    private static String timeText = "";
    private static String actorText = "";

    private QuestMissionBriefingOverlay() {}

    /**
     * Registers mission metadata and arms the briefing. While a screen is open it stays queued and
     * starts once the HUD is visible again.
     */
    public static void show(String titleLangKey, String orgLangKey, String locationLangKey) {
        Minecraft mc = Minecraft.m_91087_();
        titleKey = titleLangKey == null ? "" : titleLangKey;
        orgKey = orgLangKey == null ? "" : orgLangKey;
        locationKey = locationLangKey == null ? "" : locationLangKey;
        timeText = formatRealTime(mc);
        // With no player the actor text stays "", and that row is skipped when drawn.
        String playerName = mc.f_91074_ != null ? mc.f_91074_.m_36316_().getName() : "";
        actorText = playerName.isEmpty() ? "" : "「" + playerName + "」";
        // Calling show() while already active replaces the text and restarts timing, but it keeps
        // soundPlayed, so the sound does not replay.
        boolean wasActive = active;
        active = true;
        // When mc.f_91080_ is non-null or the blackout is active, startMillis is left at 0 and is
        // only read after onRenderTick sets it.
        waitingForHud = mc.f_91080_ != null || QuestBlackoutOverlay.isActive();
        startMillis = waitingForHud ? 0L : System.currentTimeMillis();
        // New briefing starts: re-arm the sound so it plays once when visible.
        if (!wasActive) {
            soundPlayed = false;
        }
        if (!waitingForHud) {
            playBriefingSoundOnce();
        }
    }

    /** Hard-stops the briefing. */
    public static void clear() {
        active = false;
        waitingForHud = false;
        soundPlayed = false;
        titleKey = "";
        orgKey = "";
        locationKey = "";
        timeText = "";
        actorText = "";
    }

    public static boolean isActive() {
        return active;
    }

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        // This runs once per frame in the END phase only.
        if (event.phase != TickEvent.Phase.END || !active) {
            return;
        }
        // Do not draw until the pure black overlay fully releases.
        if (QuestBlackoutOverlay.isActive()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // The timer keeps running while this returns early, so a briefing that has already started
        // can expire without being seen.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        if (waitingForHud) {
            // Time does not advance while waiting, so the full animation plays once mc.f_91080_ is
            // null again.
            if (mc.f_91080_ != null) {
                return;
            }
            // The actual HUD is visible again: start the animation now.
            waitingForHud = false;
            startMillis = System.currentTimeMillis();
            playBriefingSoundOnce();
        }
        long elapsed = System.currentTimeMillis() - startMillis;
        if (elapsed >= TOTAL_MILLIS) {
            clear();
            return;
        }

        float exitAlpha = exitAlphaFor(elapsed);
        // This skips the last faint fade frames. An alpha of 0.01 would round to about 3/255.
        if (exitAlpha <= 0.01F) {
            return;
        }

        int screenW = mc.m_91268_().m_85445_();
        int screenH = mc.m_91268_().m_85446_();

        // This sets up its own orthographic projection in scaled pixels with a near/far of
        // 1000/3000. The -2000 z shift places z=0 content inside that range. Every step here is
        // undone in reverse order at the end.
        RenderSystem.backupProjectionMatrix();
        Matrix4f orthoMatrix = new Matrix4f().setOrtho(0.0F, (float) screenW, (float) screenH, 0.0F, 1000.0F, 3000.0F);
        RenderSystem.setProjectionMatrix(orthoMatrix, VertexSorting.f_276633_);
        PoseStack modelViewStack = RenderSystem.getModelViewStack();
        modelViewStack.m_85836_();
        modelViewStack.m_166856_();
        modelViewStack.m_85837_(0.0D, 0.0D, -2000.0D);
        RenderSystem.applyModelViewMatrix();

        // graphics.m_280262_() below must stay before the matrix restore so the text uses this
        // projection.
        GuiGraphics graphics = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        Font font = mc.f_91062_;

        String line1 = titleKey.isEmpty() ? "" : Component.m_237115_(titleKey).getString();
        String[] metaLines = {
            timeText,
            actorText,
            orgKey.isEmpty() ? "" : Component.m_237115_(orgKey).getString(),
            locationKey.isEmpty() ? "" : Component.m_237115_(locationKey).getString()
        };

        // With a font height of 9, each row is 11 px.
        int lineHeight = font.f_92710_ + 2;
        // Title row: round(9 * 1.65) = 15, plus 4 = 19 px.
        int titleHeight = Math.round(font.f_92710_ * TITLE_SCALE) + 4;
        // The height always reserves all four rows. Empty rows leave a gap instead of moving the
        // block. Example: 19 + 11 * 4 = 63.
        int blockHeight = titleHeight + lineHeight * metaLines.length;
        // Top of the block. With screenH 270: 270 - 28 - 63 = 179, so the bottom sits
        // MARGIN_BOTTOM above the screen edge.
        int currentBaselineY = screenH - MARGIN_BOTTOM - blockHeight;
        int rightX = screenW - MARGIN_RIGHT;

        drawTitle(graphics, font, line1, rightX, currentBaselineY, elapsed, exitAlpha);
        currentBaselineY += titleHeight;
        for (int i = 0; i < metaLines.length; i++) {
            // META_DELAYS_MILLIS needs one entry per metaLines row (4), or this index throws.
            drawMetaLine(graphics, font, metaLines[i], rightX, currentBaselineY, elapsed, META_DELAYS_MILLIS[i], exitAlpha);
            currentBaselineY += lineHeight;
        }

        graphics.m_280262_();

        modelViewStack.m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
    }

    private static void drawTitle(GuiGraphics graphics, Font font, String text, int rightX, int baselineY, long elapsed, float exitAlpha) {
        float progress = progress(elapsed, 0L, TITLE_IN_MILLIS);
        if (progress <= 0.0F) {
            return;
        }
        float alphaMultiplier = easeOutCubic(progress);
        // easeOutBack peaks near 1.10 at about t 0.58. That gives a scale of about 1.20 + 0.45 *
        // 1.10 ≈ 1.70 before it settles at 1.65.
        float settleProgress = easeOutBack(progress);
        float alpha = alphaMultiplier * exitAlpha;
        if ((withAlpha(COLOR_WHITE, alpha) >>> 24) < 4) {
            return;
        }
        // The slide follows the eased alpha, so the text moves in from the right as it fades in.
        float slide = (1.0F - alphaMultiplier) * SLIDE_PX;
        // Large headline grows into scale, then settles with gentle overshoot.
        float scale = TITLE_SCALE_START + (TITLE_SCALE - TITLE_SCALE_START) * settleProgress;
        // During the fade-out the title drifts up to 10 px right. Meta rows drift 8 px.
        float exitSlide = (1.0F - exitAlpha) * 10.0F;
        // The width is multiplied by scale because the pose is scaled after the translate. With no
        // slide, the right edge lands exactly on rightX.
        float width = font.m_92895_(text) * scale;
        float startX = rightX - width + slide + exitSlide;
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(startX, baselineY, 0.0F);
        pose.m_85841_(scale, scale, 1.0F);
        graphics.m_280056_(font, text, 0, 0, withAlpha(COLOR_WHITE, alpha), true);
        pose.m_85849_();
    }

    private static void drawMetaLine(GuiGraphics graphics, Font font, String text, int rightX, int baselineY, long elapsed, long delayMillis, float exitAlpha) {
        if (text == null || text.isEmpty()) {
            return;
        }
        float progress = progress(elapsed, delayMillis, META_IN_MILLIS);
        if (progress <= 0.0F) {
            return;
        }
        float alphaMultiplier = easeOutCubic(progress);
        float alpha = alphaMultiplier * exitAlpha;
        if ((withAlpha(COLOR_WHITE, alpha) >>> 24) < 4) {
            return;
        }
        float slide = (1.0F - alphaMultiplier) * SLIDE_PX;
        float exitSlide = (1.0F - exitAlpha) * 8.0F;
        int width = font.m_92895_(text);
        // Rounded because this call takes int coordinates. The title instead uses a float
        // translate.
        int drawX = rightX - width + Math.round(slide + exitSlide);
        graphics.m_280056_(font, text, drawX, Math.round(baselineY), withAlpha(COLOR_WHITE, alpha), true);
    }

    private static void playBriefingSoundOnce() {
        // The sound plays at most once per briefing until clear() or a fresh show() re-arms it.
        if (soundPlayed) {
            return;
        }
        soundPlayed = true;
        Minecraft minecraft = Minecraft.m_91087_();
        // No attenuation and the final true, with position 0,0,0, keep the sound at the listener
        // at full volume wherever the player is.
        minecraft.m_91106_().m_120367_(new SimpleSoundInstance(
                ModSounds.QUEST_TASK_BRIEF.get().m_11660_(),
                SoundSource.MASTER,
                1.0F,
                1.0F,
                SoundInstance.m_235150_(),
                false,
                0,
                SoundInstance.Attenuation.NONE,
                0.0D,
                0.0D,
                0.0D,
                true));
    }

    private static float exitAlphaFor(long elapsed) {
        // The fade starts at 1020 + 4300 = 5320 ms. Example: at 5620 ms the alpha is 0.5.
        long exitStartTime = INTRO_END_MILLIS + HOLD_MILLIS;
        if (elapsed < exitStartTime) {
            return 1.0F;
        }
        long fadeElapsed = elapsed - exitStartTime;
        return 1.0F - Mth.m_14036_((float) fadeElapsed / (float) FADE_OUT_MILLIS, 0.0F, 1.0F);
    }

    private static float progress(long elapsed, long delayMillis, long durationMillis) {
        // Before its delay a row reports 0, which the draw methods treat as not yet visible.
        if (elapsed < delayMillis) {
            return 0.0F;
        }
        return Mth.m_14036_((float) (elapsed - delayMillis) / (float) durationMillis, 0.0F, 1.0F);
    }

    private static float easeOutCubic(float t) {
        float inv = 1.0F - t;
        // Example: easeOutCubic(0.5) = 1 - 0.125 = 0.875.
        return 1.0F - inv * inv * inv;
    }

    /** Mild overshoot curve used only on the title scale settle. */
    private static float easeOutBack(float t) {
        // easeOutBack(0) = 1 - 2.70158 + 1.70158 = 0 and easeOutBack(1) = 1; only the middle
        // overshoots.
        float c1 = 1.70158F;
        float c3 = c1 + 1.0F;
        float x = t - 1.0F;
        return 1.0F + c3 * x * x * x + c1 * x * x;
    }

    private static int withAlpha(int colorRgb, float alphaMultiplier) {
        // The clamp keeps the alpha byte within 0–255. Example: 0.5 gives round(127.5) = 128.
        int alpha = Mth.m_14045_(Math.round(alphaMultiplier * 255.0F), 0, 255);
        // The RGB is masked, so any alpha bits in colorRgb are replaced.
        return (alpha << 24) | (colorRgb & 0xFFFFFF);
    }

    /**
     * Returns the current wall-clock time formatted per the active language:
     * Chinese / Japanese → {@code yyyy年M月d日HH:mm};
     * others → {@code yyyy-MM-dd HH:mm} (24-hour).
     */
    private static String formatRealTime(Minecraft mc) {
        LocalDateTime today = LocalDateTime.now();
        // Locale.ROOT keeps the digits ASCII in every language. A null code falls through to the
        // dash format.
        String code = mc.m_91102_().m_264236_();
        if (code != null && (code.startsWith("zh_") || code.startsWith("ja_"))) {
            return today.format(DateTimeFormatter.ofPattern("yyyy年M月d日HH:mm", Locale.ROOT));
        }
        return today.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ROOT));
    }
}
