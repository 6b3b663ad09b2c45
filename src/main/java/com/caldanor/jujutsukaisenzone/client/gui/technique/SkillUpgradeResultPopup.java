/*
 * Shows a timed popup after a skill's level rises, drawn over whichever screen is open, or over
 * the HUD when none is. show() builds the popup data once and stores it in one static slot; the
 * two render handlers read that slot each frame and pass their own screen size to renderPopup.
 * renderPopup works out the elapsed time, clears the slot once the full animation has run, sizes
 * the panel from its widest text, and draws it with alpha and scale taken from the fade-in, hold
 * and fade-out phases.
 */
package com.caldanor.jujutsukaisenzone.client.gui.technique;

import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeStatCatalog;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkill;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Floating success popup after a skill level-up; drawn above all screens and HUD. */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SkillUpgradeResultPopup {
    private static final long FADE_IN_MS = 220L;
    private static final long HOLD_MS = 2600L;
    private static final long FADE_OUT_MS = 320L;
    /**
     * 220 + 2600 + 320 = 3140 ms; once elapsed time reaches this, renderPopup discards the popup.
     */
    private static final long TOTAL_MS = FADE_IN_MS + HOLD_MS + FADE_OUT_MS;

    private static final int PANEL_RGB = 0x12121A;
    private static final int BORDER_RGB = 0xC9A227;
    private static final int TITLE_RGB = 0xF5E6A8;
    private static final int LEVEL_RGB = 0xB8B8C8;
    private static final int LABEL_RGB = 0xD0D0D8;
    private static final int FROM_RGB = 0x888898;
    private static final int ARROW_RGB = 0xA0A0B0;
    private static final int TO_RGB = 0x6DDC8C;

    /**
     * Single slot: a new show() replaces any popup still animating and restarts the timing from
     * its own start time.
     */
    private static ActivePopup active;

    private SkillUpgradeResultPopup() {}

    /**
     * The skill's display name comes from its definition when one is found, otherwise from the raw
     * skill id as text, or "?" when the id is null. The catalog's stat lines are copied into a new
     * list held by the popup, and the start time is taken from the wall clock.
     */
    public static void show(String techniqueId, String skillId, int oldLevel, int newLevel) {
        Component skillName = SkillUnlockLogic.findSkillDefinition(techniqueId, skillId)
                .map(TechniqueSkill::displayName)
                .orElse(Component.m_237113_(skillId == null ? "?" : skillId));
        List<SkillUpgradeStatCatalog.Line> lines = new ArrayList<>(
                SkillUpgradeStatCatalog.linesFor(skillId, oldLevel, newLevel));
        active = new ActivePopup(skillName, oldLevel, newLevel, lines, System.currentTimeMillis());
    }

    /**
     * LOWEST priority runs this after other post-render listeners of the screen, so the popup
     * lands on top of what they draw.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        renderPopup(event.getGuiGraphics(), event.getScreen().f_96543_, event.getScreen().f_96544_);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // With a screen open, onScreenRenderPost already draws the popup; returning here keeps it
        // from being drawn twice in one frame.
        if (minecraft.f_91080_ != null) {
            return;
        }
        renderPopup(event.getGuiGraphics(), event.getWindow().m_85445_(),
                event.getWindow().m_85446_());
    }

    private static void renderPopup(net.minecraft.client.gui.GuiGraphics graphics, int screenW, int screenH) {
        ActivePopup popup = active;
        if (popup == null) {
            return;
        }
        long elapsed = System.currentTimeMillis() - popup.startedAtMs;
        if (elapsed >= TOTAL_MS) {
            // Clearing the slot makes every later frame return at the null check until show() is
            // called again.
            active = null;
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Without a player nothing is drawn, but the popup is kept and its clock keeps running, so
        // it can expire unseen.
        if (minecraft.f_91074_ == null) {
            return;
        }

        float alpha = resolveAlpha(elapsed);
        float scale = resolveScale(elapsed);
        // Frames that are nearly invisible are not drawn at all; a text alpha byte below 4 would
        // be drawn opaque by the font.
        if (Math.round(220 * alpha) < 4) {
            return;
        }

        Font font = minecraft.f_91062_;
        int lineH = 12;
        int paddingX = 14;
        int paddingY = 12;
        int titleGap = 4;
        int levelGap = 10;

        int contentW = font.m_92852_(popup.title());
        contentW = Math.max(contentW, font.m_92852_(popup.levelLine()));
        for (SkillUpgradeStatCatalog.Line line : popup.lines) {
            contentW = Math.max(contentW, measureStatLine(font, line));
        }

        // Panel is at least 160 wide; content 100 wide gives max(160, 128) = 160.
        int panelW = Math.max(160, contentW + paddingX * 2);
        // 9 is the font's line height
        int panelH = paddingY * 2 + 9 + titleGap + 9
                + (popup.lines.isEmpty() ? 0 : levelGap + popup.lines.size() * lineH);
        int centerX = screenW / 2;
        // Keeps the panel top at least 24 px below the screen edge, otherwise centres it one fifth
        // down; screenH 240, panelH 92 gives max(70, 94) = 94, so top = 48.
        int centerY = Math.max((panelH / 2) + 24, screenH / 5 + panelH / 2);

        // Starts 10 px low and eases up to 0 by the end of the fade-in; the min clamps it at 0
        // afterwards.
        float slide = (1.0f - easeOutCubic(Math.min(1.0f, elapsed / (float) FADE_IN_MS))) * 10.0f;

        // Every early return happens before this push, so each push here is matched by the pop at
        // the end.
        graphics.m_280168_().m_85836_();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        // Translate to the centre, scale, translate back: the scale then acts about the panel
        // centre, and z 1000 with depth test off keeps it above other geometry.
        graphics.m_280168_().m_252880_(centerX, centerY + slide, 1000.0f);
        graphics.m_280168_().m_85841_(scale, scale, 1.0f);
        graphics.m_280168_().m_252880_(-centerX, -centerY, 0.0f);

        int left = centerX - panelW / 2;
        int top = centerY - panelH / 2;
        int right = left + panelW;
        int bottom = top + panelH;

        int panelAlpha = Math.round(210 * alpha);
        int borderAlpha = Math.round(230 * alpha);
        // The border is a rectangle 1 px larger on each side, covered by the panel fill; the third
        // fill adds a 2 px accent strip along the top.
        graphics.m_280509_(left - 1, top - 1, right + 1, bottom + 1, colorWithAlpha(BORDER_RGB, borderAlpha));
        graphics.m_280509_(left, top, right, bottom, colorWithAlpha(PANEL_RGB, panelAlpha));
        graphics.m_280509_(left, top, right, top + 2, colorWithAlpha(BORDER_RGB, borderAlpha));

        int y = top + paddingY;
        drawCentered(graphics, font, popup.title(), centerX, y, colorWithAlpha(TITLE_RGB, Math.round(255 * alpha)));
        y += 9 + titleGap;
        drawCentered(graphics, font, popup.levelLine(), centerX, y, colorWithAlpha(LEVEL_RGB, Math.round(230 * alpha)));
        y += 9;

        if (!popup.lines.isEmpty()) {
            // panelH reserves the full levelGap, so starting 2 px early leaves that 2 px below the
            // last row instead.
            y += levelGap - 2;
            for (SkillUpgradeStatCatalog.Line line : popup.lines) {
                drawStatLine(graphics, font, line, left + paddingX, right - paddingX, y, alpha);
                y += lineH;
            }
        }

        // Restores the pose, depth state and shader colour so rendering after the popup is
        // unaffected.
        graphics.m_280168_().m_85849_();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Matches drawStatLine's pieces for panel sizing, with the width of two spaces standing in for
     * the gap between label and values.
     */
    private static int measureStatLine(Font font, SkillUpgradeStatCatalog.Line line) {
        return font.m_92852_(line.label()) + font.m_92895_("  ") + font.m_92895_(line.from())
                + font.m_92895_(" → ") + font.m_92895_(line.to());
    }

    private static void drawStatLine(net.minecraft.client.gui.GuiGraphics graphics, Font font,
            SkillUpgradeStatCatalog.Line line, int left, int right, int y, float alpha) {
        int labelColor = colorWithAlpha(LABEL_RGB, Math.round(240 * alpha));
        int fromColor = colorWithAlpha(FROM_RGB, Math.round(220 * alpha));
        int arrowColor = colorWithAlpha(ARROW_RGB, Math.round(220 * alpha));
        int toColor = colorWithAlpha(TO_RGB, Math.round(255 * alpha));

        String arrow = " → ";
        int valuesW = font.m_92895_(line.from()) + font.m_92895_(arrow) + font.m_92895_(line.to());
        int labelX = left;
        // Values are right-aligned to the inner right edge; if that would overlap the label they
        // are moved to start 8 px after it.
        int valuesX = right - valuesW;
        if (valuesX < labelX + font.m_92852_(line.label()) + 8) {
            valuesX = labelX + font.m_92852_(line.label()) + 8;
        }

        graphics.m_280614_(font, line.label(), labelX, y, labelColor, false);
        int x = valuesX;
        graphics.m_280056_(font, line.from(), x, y, fromColor, false);
        x += font.m_92895_(line.from());
        graphics.m_280056_(font, arrow, x, y, arrowColor, false);
        x += font.m_92895_(arrow);
        graphics.m_280056_(font, line.to(), x, y, toColor, false);
    }

    private static void drawCentered(net.minecraft.client.gui.GuiGraphics graphics, Font font, Component text,
            int centerX, int y, int color) {
        graphics.m_280614_(font, text, centerX - font.m_92852_(text) / 2, y, color, false);
    }

    /**
     * Fade-in uses ease-out: elapsed 110 gives t = 0.5, u = 0.5, alpha = 1 - 0.125 = 0.875.
     * Fade-out uses ease-in: elapsed 3000 gives t = 0.5625 and alpha about 0.82.
     */
    private static float resolveAlpha(long elapsed) {
        if (elapsed < FADE_IN_MS) {
            return easeOutCubic(elapsed / (float) FADE_IN_MS);
        }
        if (elapsed < FADE_IN_MS + HOLD_MS) {
            return 1.0f;
        }
        float t = (elapsed - FADE_IN_MS - HOLD_MS) / (float) FADE_OUT_MS;
        return 1.0f - easeInCubic(Mth.m_14036_(t, 0.0f, 1.0f));
    }

    /**
     * Grows from 0.88 to 1.0 during fade-in, stays at 1.0, then shrinks toward 0.96 during
     * fade-out.
     */
    private static float resolveScale(long elapsed) {
        if (elapsed < FADE_IN_MS) {
            float t = easeOutCubic(elapsed / (float) FADE_IN_MS);
            return 0.88f + 0.12f * t;
        }
        if (elapsed < FADE_IN_MS + HOLD_MS) {
            return 1.0f;
        }
        float t = (elapsed - FADE_IN_MS - HOLD_MS) / (float) FADE_OUT_MS;
        return 1.0f - 0.04f * easeInCubic(Mth.m_14036_(t, 0.0f, 1.0f));
    }

    private static float easeOutCubic(float t) {
        float u = 1.0f - t;
        return 1.0f - u * u * u;
    }

    private static float easeInCubic(float t) {
        return t * t * t;
    }

    /**
     * Alpha is clamped to 0..255 and placed in the top byte as ARGB: BORDER_RGB with alpha 230
     * gives 0xE6C9A227.
     */
    private static int colorWithAlpha(int rgb, int alpha) {
        return (Mth.m_14045_(alpha, 0, 255) << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Holds one popup's data; title and levelLine build their translated components anew on each
     * call, passing the skill name or both levels as string arguments.
     */
    private record ActivePopup(Component skillName, int oldLevel, int newLevel, List<SkillUpgradeStatCatalog.Line> lines,
            long startedAtMs) {
        private Component title() {
            return Component.m_237110_("gui.jujutsukaisenzone.skill_upgrade.popup.title", skillName);
        }

        private Component levelLine() {
            return Component.m_237110_("gui.jujutsukaisenzone.skill_upgrade.popup.level",
                    Integer.toString(oldLevel), Integer.toString(newLevel));
        }
    }
}
