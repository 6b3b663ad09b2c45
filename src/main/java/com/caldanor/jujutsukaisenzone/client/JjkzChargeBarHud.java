/*
 * Draws a centred HUD bar with an optional label above it and a percentage below it. Nothing is
 * stored; every call draws from its arguments. The seven-argument drawCentered forwards to the
 * eight-argument one with offsetY 0. That method places the bar 12 pixels below the screen centre
 * plus offsetY, puts the label 12 pixels above the bar and the percentage 2 pixels below it, then
 * draws the border, background and fill with m_280509_.
 */
package com.caldanor.jujutsukaisenzone.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * JJKZ 进度条：居中屏显，黑底为背景，标题与百分比文字均白色（{@code 0xFFFFFF}）。
 */
public final class JjkzChargeBarHud {

    /** 进度条宽度（像素）。 */
    public static final int BAR_WIDTH = 140;
    /** 进度条高度（像素）。 */
    public static final int BAR_HEIGHT = 8;
    /** 标题与百分比文字统一颜色。 */
    public static final int LABEL_COLOR = 0xFFFFFF;
    /** 内部填充底色（接近黑，略 alpha）。 */
    public static final int BAR_BG_COLOR = 0xAA000000;
    /** 进度条描边颜色。 */
    public static final int BAR_BORDER_COLOR = 0xFFCCCCCC;

    private JjkzChargeBarHud() {
    }

    /**
     * 在屏幕中央绘制「标签 + 进度条 + 百分比」三段式 HUD。
     *
     * @param graphics GUI 绘制上下文
     * @param minecraft 客户端
     * @param screenWidth GUI 缩放后屏幕宽
     * @param screenHeight GUI 缩放后屏幕高
     * @param label 标题，为空或空白时不绘制
     * @param progress 0..1
     * @param fillColor 进度条填充色
     */
    public static void drawCentered(GuiGraphics graphics,
                                    Minecraft minecraft,
                                    int screenWidth,
                                    int screenHeight,
                                    String label,
                                    float progress,
                                    int fillColor) {
        drawCentered(graphics, minecraft, screenWidth, screenHeight, label, progress, fillColor, 0);
    }

    /**
     * 同 {@link #drawCentered(GuiGraphics, Minecraft, int, int, String, float, int)}，
     * 但允许竖向偏移 {@code offsetY}（正值为下移），用于多进度条堆叠排版。
     */
    public static void drawCentered(GuiGraphics graphics,
                                    Minecraft minecraft,
                                    int screenWidth,
                                    int screenHeight,
                                    String label,
                                    float progress,
                                    int fillColor,
                                    int offsetY) {
        // This single value from Mth.m_14036_(progress, 0, 1) feeds both the fill width and the
        // percentage, so the two always agree.
        float clamped = Mth.m_14036_(progress, 0F, 1F);
        int centerX = screenWidth / 2;
        // Integer halving: on a 427-wide screen, centerX is 213 and barX is 143, so the bar spans
        // 143 to 283.
        int barX = centerX - BAR_WIDTH / 2;
        // For example, a height of 240 with no offset gives barY 132, and the label sits at y 120.
        int barY = screenHeight / 2 + 12 + offsetY;

        // A null or blank label only skips the text; the bar keeps the same position either way.
        if (label != null && !label.isBlank()) {
            int labelWidth = minecraft.f_91062_.m_92895_(label);
            graphics.m_280056_(minecraft.f_91062_, label,
                    centerX - labelWidth / 2, barY - 12, LABEL_COLOR, true);
        }

        // 外框（1px 浅灰边）+ 黑底
        graphics.m_280509_(barX - 1, barY - 1,
                barX + BAR_WIDTH + 1, barY + BAR_HEIGHT + 1, BAR_BORDER_COLOR);
        // The background is 1 pixel inside the border on every side, so a 1-pixel ring of
        // BAR_BORDER_COLOR remains around it.
        graphics.m_280509_(barX, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT, BAR_BG_COLOR);

        // Rounded, not truncated: 0.5 gives 70 pixels and 0.004 gives round(0.56) = 1, while a
        // width of 0 skips the fill call.
        int filledWidth = Math.round(BAR_WIDTH * clamped);
        if (filledWidth > 0) {
            graphics.m_280509_(barX, barY, barX + filledWidth, barY + BAR_HEIGHT, fillColor);
        }

        // The percentage is rounded to a whole number, so 0.666 shows as 67%.
        String percentText = Math.round(clamped * 100F) + "%";
        int percentWidth = minecraft.f_91062_.m_92895_(percentText);
        graphics.m_280056_(minecraft.f_91062_, percentText,
                centerX - percentWidth / 2, barY + BAR_HEIGHT + 2, LABEL_COLOR, true);
    }
}
