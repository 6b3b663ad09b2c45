/*
 * Shows quest dialogue captions near the bottom of the screen, from a queue of timed translation
 * keys. playQueue turns keys and tick delays into wall-clock entries in PENDING; each client tick
 * and each drawn frame moves due entries into SLOTS, starts the fade-out of expired ones and drops
 * finished fades. present lets a second line join a lone caption when the two arrive under 600 ms
 * apart, and otherwise fades out the previous caption. Each line's voice clip starts as it
 * appears. Drawing happens from either the render tick or the post-GUI event, depending on which
 * other quest overlays are active.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Narrative captions: up to two slots, staggered fades, vertical promotion when a second line joins.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class QuestCodCaptionOverlay {
    private QuestCodCaptionOverlay() {}

    /**
     * Only the newest MAX_SLOTS slots are drawn, and present trims the list to this size before
     * adding.
     */
    public static final int MAX_SLOTS = 2;

    /**
     * Ticks between two captions that are "born together" (simultaneous answers).
     */
    public static final int SIMULTANEOUS_GAP_TICKS = 12;

    /**
     * 70 ticks is 3500 ms; used when a hold is missing or not positive, and as the delay for a
     * non-first line with no delay given.
     */
    public static final int DEFAULT_HOLD_TICKS = 70;

    /**
     * Also the length of the upward float of a new line and of the one-line drift of a promoted
     * line.
     */
    private static final long FADE_IN_MILLIS = 220L;
    private static final long FADE_OUT_MILLIS = 320L;
    private static final float FLOAT_IN_PX = 12f;

    /** Fixed distance from screen bottom for the newest slot (not from hotbar). */
    private static final int MARGIN_BOTTOM = 72;

    /**
     * Added to the font's line height to get the vertical step between stacked lines.
     */
    private static final int LINE_GAP = 4;

    /**
     * Kept in ascending appearAtMillis order, because playQueue only adds non-negative delays;
     * flushPending relies on this to stop at the first future entry.
     */
    private static final List<PendingLine> PENDING = new ArrayList<>();
    /**
     * Oldest first; the last element is the newest line and sits at the bottom anchor.
     */
    private static final List<Slot> SLOTS = new ArrayList<>();
    /**
     * Sentinel far below any real time, so present can spot "nothing shown yet" without computing
     * now minus a huge negative value.
     */
    private static long lastPresentMillis = Long.MIN_VALUE / 4;

    /**
     * Replaces everything shown or queued with a new sequence; a null or empty keys array returns
     * without clearing anything.
     */
    public static void playQueue(String[] keys, int[] delayFromPrevTicks, int[] holdTicks) {
        if (keys == null || keys.length == 0) {
            return;
        }
        clearImmediate();
        long now = System.currentTimeMillis();
        long appearAt = now;
        for (int i = 0; i < keys.length; i++) {
            // A null key becomes blank and is skipped; a skipped key's delay is not added, so the
            // next line's delay counts from the last kept line.
            String k = keys[i] != null ? keys[i] : "";
            if (k.isBlank()) {
                continue;
            }
            // A given delay is clamped at zero; a missing one is 0 for the first key and
            // DEFAULT_HOLD_TICKS for later keys.
            int prevDelay = delayFromPrevTicks != null && i < delayFromPrevTicks.length
                    ? Math.max(0, delayFromPrevTicks[i])
                    : (i == 0 ? 0 : DEFAULT_HOLD_TICKS);
            // The first key always appears at now, whatever delay it was given.
            if (i > 0) {
                appearAt += prevDelay * 50L;
            }
            int hold = holdTicks != null && i < holdTicks.length && holdTicks[i] > 0
                    ? holdTicks[i]
                    : DEFAULT_HOLD_TICKS;
            PENDING.add(new PendingLine(appearAt, k, hold));
        }
    }

    /**
     * Drops queued lines and starts the fade-out of every visible one; unlike clearImmediate it
     * leaves the voice clip and lastPresentMillis untouched.
     */
    public static void fadeAll() {
        PENDING.clear();
        long now = System.currentTimeMillis();
        for (Slot s : SLOTS) {
            if (!s.isFading()) {
                s.beginFade(now);
            }
        }
    }

    /**
     * Also resets lastPresentMillis, so the next line is never counted as simultaneous with one
     * shown before the clear.
     */
    public static void clearImmediate() {
        PENDING.clear();
        SLOTS.clear();
        lastPresentMillis = Long.MIN_VALUE / 4;
        QuestDialogVoice.stop();
    }

    public static boolean isActive() {
        return !PENDING.isEmpty() || !SLOTS.isEmpty();
    }

    /**
     * Advances queue and timers once per tick at END, so lines appear and expire even on frames
     * where nothing is drawn.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (PENDING.isEmpty() && SLOTS.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        flushPending(now);
        tickSlots(now);
    }

    /**
     * Draws captions at the end of each frame only while none of the four other quest overlays is
     * active.
     */
    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.END || SLOTS.isEmpty()) {
            return;
        }
        if (QuestBlackoutOverlay.isActive()
                || QuestCinematicLetterboxOverlay.isActive()
                || QuestWakeBlinkOverlay.isActive()
                || QuestRedBlackoutOverlay.isActive()) {
            return;
        }
        renderCaptions();
    }

    /**
     * Runs after the GUI, last in priority, and only while wake-blink or red-blackout is active
     * and neither blackout nor letterbox is; with onRenderTick, at most one path draws per frame.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!QuestWakeBlinkOverlay.isActive() && !QuestRedBlackoutOverlay.isActive()) {
            return;
        }
        if (QuestBlackoutOverlay.isActive() || QuestCinematicLetterboxOverlay.isActive()) {
            return;
        }
        renderCaptions();
    }

    /**
     * Needs a loaded level and player; draws nothing otherwise, and then also leaves timers
     * unadvanced on that path.
     */
    private static void renderCaptions() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Advanced again per frame so appear and fade timing follows wall-clock time between
        // ticks.
        flushPending(now);
        tickSlots(now);
        if (SLOTS.isEmpty()) {
            return;
        }

        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();
        Font font = mc.font;
        int lineStep = font.lineHeight + LINE_GAP;
        // Example: height 240 and line height 9 give bottomY = 240 - 72 - 9 = 159.
        int bottomY = sh - MARGIN_BOTTOM - font.lineHeight;

        // Sets up a GUI-style orthographic projection with near 1000 and far 3000, and pushes the
        // model view to z = -2000 so text lands inside that range.
        RenderSystem.backupProjectionMatrix();
        Matrix4f orthoProjection = new Matrix4f().setOrtho(0.0F, (float) sw, (float) sh, 0.0F, 1000.0F, 3000.0F);
        RenderSystem.setProjectionMatrix(orthoProjection, VertexSorting.ORTHOGRAPHIC_Z);
        PoseStack mv = RenderSystem.getModelViewStack();
        mv.pushPose();
        mv.setIdentity();
        mv.translate(0.0, 0.0, -2000.0);
        RenderSystem.applyModelViewMatrix();
        GuiGraphics g = new GuiGraphics(mc, mc.renderBuffers().bufferSource());

        // With SLOTS trimmed by present this is normally every slot; first skips any older extras.
        int drawCount = Math.min(MAX_SLOTS, SLOTS.size());
        int first = SLOTS.size() - drawCount;
        for (int i = first; i < SLOTS.size(); i++) {
            Slot s = SLOTS.get(i);
            float alpha = s.alpha(now);
            // An alpha byte below 4 is drawn opaque by the font, so such a frame is skipped.
            if (Math.round(alpha * 255f) < 4) {
                continue;
            }
            // A new line starts 12 px low and eases up to 0 over the 220 ms fade-in.
            float rise = (1f - smoothStep(s.fadeInProgress(now))) * FLOAT_IN_PX;
            // Stacking: each new line starts FLOAT_IN_PX below its resting place and rises
            // into place; a promoted older line drifts UP by one lineStep meanwhile
            // (see Slot.promoteOffset), so the pair reads as one block pushing upward.
            float promoteY = s.promoteOffset(now, lineStep);

            // Example with lineStep 13 and bottomY 159: a just-born line is at 171 and settles at
            // 159; a fully promoted older line rests at 146.
            int y = Math.round(bottomY + rise - promoteY);
            String raw = net.minecraft.network.chat.Component.translatable(s.key).getString();
            Component line = QuestDialogCaptionStyle.styleFull(raw);
            int w = font.width(line);
            // Each line is centred horizontally on its own width.
            int x = (sw - w) / 2;
            int outline = withAlpha(0xFFFFFF, alpha);
            g.drawString(font, line, x, y, outline, true);
        }

        // Buffered text must be flushed before the model view and projection are restored, in
        // reverse order of setup.
        g.flush();
        mv.popPose();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
    }

    /**
     * Presents every due entry, oldest first; the break is valid only because PENDING is sorted by
     * appear time.
     */
    private static void flushPending(long now) {
        if (PENDING.isEmpty()) {
            return;
        }
        Iterator<PendingLine> it = PENDING.iterator();
        while (it.hasNext()) {
            PendingLine p = it.next();
            if (p.appearAtMillis > now) {
                break;
            }
            it.remove();
            present(p.key, p.holdTicks, now);
        }
    }

    /**
     * Adds one line to SLOTS, deciding between stacking it under the current line and replacing
     * it.
     */
    private static void present(String key, int holdTicks, long now) {
        // Sentinel check: with no earlier line the gap is treated as infinite, so the line is
        // never simultaneous.
        long gap = lastPresentMillis <= Long.MIN_VALUE / 8 ? Long.MAX_VALUE : now - lastPresentMillis;
        boolean simultaneous = gap < 600L;
        lastPresentMillis = now;

        // playCaption stops the previous clip itself; keys without a clip only stop it.
        QuestDialogVoice.playCaption(key);

        if (SLOTS.isEmpty()) {
            SLOTS.add(new Slot(key, now, holdTicks));
            return;
        }

        pruneDead(now);

        // A second line arriving under 600 ms after the first, while the first is still fully
        // shown, joins it: the older line drifts up and both stay until they expire.
        if (simultaneous && SLOTS.size() == 1 && !SLOTS.get(0).isFading()) {
            Slot older = SLOTS.get(0);
            older.markPromoted(now);
            // Newest slot is always the bottom anchor in render.
            SLOTS.add(new Slot(key, now, holdTicks));
            return;
        }

        // Otherwise keeps at most one old slot, so the list never exceeds MAX_SLOTS after the add.
        while (SLOTS.size() >= MAX_SLOTS) {
            SLOTS.remove(0);
        }
        if (!SLOTS.isEmpty()) {
            // The surviving previous line drifts up one step while fading out, making room for the
            // new bottom line.
            Slot prev = SLOTS.get(SLOTS.size() - 1);
            if (!prev.isFading()) {
                prev.markPromoted(now);
                prev.beginFade(now);
            }
        }
        SLOTS.add(new Slot(key, now, holdTicks));
    }

    /**
     * Starts the fade of each slot whose hold has ended, then drops the ones whose fade has
     * finished.
     */
    private static void tickSlots(long now) {
        for (Slot s : SLOTS) {
            if (!s.isFading() && now >= s.expireAtMillis) {
                s.beginFade(now);
            }
        }
        pruneDead(now);
    }

    /**
     * A slot is removed 320 ms after its fade started, when its alpha has reached zero.
     */
    private static void pruneDead(long now) {
        SLOTS.removeIf(s -> s.isFading() && now - s.fadeOutStartMillis >= FADE_OUT_MILLIS);
    }

    /**
     * Packs alpha into the top byte of an RGB colour; example: a = 0.5 gives 128, so 0xFFFFFF
     * becomes 0x80FFFFFF.
     */
    private static int withAlpha(int rgb, float a) {
        int ai = Mth.clamp(Math.round(a * 255f), 0, 255);
        return (ai << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * One visible caption line and its timing; fade-out and promotion each start once and are
     * never reset.
     */
    private static final class Slot {
        final String key;
        final long bornMillis;
        final long expireAtMillis;
        long fadeOutStartMillis = -1L;
        long promoteStartMillis = -1L;
        boolean promoted;

        Slot(String key, long bornMillis, int holdTicks) {
            this.key = key;
            this.bornMillis = bornMillis;
            // Holds below 1 count as 1 tick; example: 70 ticks expire 3500 ms after birth.
            this.expireAtMillis = bornMillis + Math.max(1, holdTicks) * 50L;
        }

        boolean isFading() {
            return fadeOutStartMillis >= 0L;
        }

        /**
         * Keeps the first start time, so repeated calls from fadeAll, present or tickSlots don't
         * restart the fade.
         */
        void beginFade(long now) {
            if (fadeOutStartMillis < 0L) {
                fadeOutStartMillis = now;
            }
        }

        void markPromoted(long now) {
            if (!promoted) {
                promoted = true;
                promoteStartMillis = now;
            }
        }

        float fadeInProgress(long now) {
            return Mth.clamp((now - bornMillis) / (float) FADE_IN_MILLIS, 0f, 1f);
        }

        /**
         * Fade-in eased value times the inverse eased fade-out; example: fully in and 160 ms into
         * the 320 ms fade, smoothStep(0.5) = 0.5, so alpha is 0.5.
         */
        float alpha(long now) {
            float in = smoothStep(fadeInProgress(now));
            if (!isFading()) {
                return in;
            }
            float tOut = Mth.clamp((now - fadeOutStartMillis) / (float) FADE_OUT_MILLIS, 0f, 1f);
            return in * (1f - smoothStep(tOut));
        }

        /** Pixels the older line has been pushed up since it was promoted (0 until then). */
        float promoteOffset(long now, int lineStep) {
            if (!promoted || promoteStartMillis < 0L) {
                return 0f;
            }
            float t = smoothStep(Mth.clamp((now - promoteStartMillis) / (float) FADE_IN_MILLIS, 0f, 1f));
            return lineStep * t;
        }
    }

    /**
     * Clamped cubic ease 3x² − 2x³ with zero slope at both ends; example: 0.25 gives 0.15625.
     */
    private static float smoothStep(float x) {
        x = Mth.clamp(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    /**
     * A queued line with its absolute appear time in milliseconds and its hold in ticks.
     */
    private static final class PendingLine {
        final long appearAtMillis;
        final String key;
        final int holdTicks;

        PendingLine(long appearAtMillis, String key, int holdTicks) {
            this.appearAtMillis = appearAtMillis;
            this.key = key;
            this.holdTicks = holdTicks;
        }
    }
}
