package com.caldanor.jujutsukaisenzone.client.gui.technique;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 角色面板通用「帮助」图标：
 *
 * <ul>
 *   <li>{@link #drawAfterLabel}：在标签文字后方绘制 8×8 "!" 图标，并登记碰撞区域给面板命中检测；</li>
 *   <li>{@link #findHoverKey}：根据鼠标位置反查当前 hover 的图标 lang key；</li>
 *   <li>{@link #tooltipLines}：把 lang key 渲染成多行 Component（按 {@code \n} 切割）。</li>
 * </ul>
 *
 * 静态工具类（无状态）。
 */
@OnlyIn(Dist.CLIENT)
public final class PanelHelpIcon {

    private PanelHelpIcon() {}

    /** 单个图标边长（px），与碰撞盒一致。 */
    public static final int SIZE = 8;
    /** 标签与图标之间的水平间距（px）。 */
    private static final int GAP = 3;

    // 配色：深色方块 + 暖黄 "!"。
    private static final int COLOR_BG       = 0xFF2A3240;   // 暗底
    private static final int COLOR_BG_HOVER = 0xFF3A5A8A;   // hover 提亮
    private static final int COLOR_MARK     = 0xFFE8C96A;   // 暖黄 "!"
    private static final int COLOR_MARK_HOVER = 0xFFFFF0B0; // hover 高亮

    /** 命中矩形：hover 测试用。lang key 用于 lang 反查 tooltip 文本。 */
    public record Hit(int left, int top, int right, int bottom, String langKey) {}

    /**
     * 在标签文字后方绘制 "!" 图标，并把命中区登记到 hits；返回图标右缘坐标。
     *
     * @param g          渲染上下文
     * @param font       字体（用于测宽）
     * @param label      标签文本（用于算起点）
     * @param labelX     标签左边缘 X
     * @param labelY     标签顶端 Y
     * @param currentX   当前鼠标位置（用于 hover 反馈）
     * @param currentY   同上
     * @param helpLangKey lang key（既用作命中键也决定 tooltip 文本）
     * @param hitsOut    命中表（绘制过程追加 Hit）
     * @return 图标右缘 X
     */
    public static int drawAfterLabel(GuiGraphics g, Font font, String label,
                                     int labelX, int labelY,
                                     int currentX, int currentY,
                                     String helpLangKey,
                                     List<Hit> hitsOut) {
        // The icon starts GAP px after the measured label. For example, a 40px label at x=10 puts
        // the icon at 53, with its right edge at 61.
        int iconX = labelX + font.m_92895_(label) + GAP;
        int iconY = labelY;
        // The bounds are half-open, the same as in findHoverKey, so a point on the right or bottom
        // edge does not count as hovered.
        boolean hovered = currentX >= iconX && currentX < iconX + SIZE
                && currentY >= iconY && currentY < iconY + SIZE;
        int bg = hovered ? COLOR_BG_HOVER : COLOR_BG;
        int fg = hovered ? COLOR_MARK_HOVER : COLOR_MARK;
        g.m_280509_(iconX, iconY, iconX + SIZE, iconY + SIZE, bg);
        g.m_280056_(font, "!", iconX + 2, iconY, fg, false);
        // Every call appends a hit. The caller must clear the list each frame, or stale rectangles
        // keep matching.
        hitsOut.add(new Hit(iconX, iconY, iconX + SIZE, iconY + SIZE, helpLangKey));
        return iconX + SIZE;
    }

    /** 返回标签（带 help key 时含图标）的总宽（供列宽计算）。 */
    public static int labelWithHelpWidth(Font font, String label, boolean withHelp) {
        int w = font.m_92895_(label);
        // This must use the same GAP + SIZE offset as drawAfterLabel, or the value column no
        // longer lines up with the drawn icon.
        return withHelp ? w + GAP + SIZE : w;
    }

    /** 反查当前 hover 的 lang key；没命中返回 null。 */
    public static String findHoverKey(List<Hit> hits, double mouseX, double mouseY) {
        // When hits overlap, the first one wins, which is the earliest one drawn.
        for (Hit h : hits) {
            if (mouseX >= h.left && mouseX < h.right && mouseY >= h.top && mouseY < h.bottom) {
                return h.langKey;
            }
        }
        return null;
    }

    /**
     * 把翻译文本按 {@code \n} 拆开，逐行渲染成灰色 Component（空行跳过）；
     * 拆完为空时退回整条翻译。
     */
    public static List<Component> tooltipLines(String langKey) {
        String raw = Component.m_237115_(langKey).getString();
        List<Component> lines = new ArrayList<>();
        // Limit -1 keeps empty trailing parts; the isEmpty check below then drops all blank lines.
        for (String part : raw.split("\n", -1)) {
            if (!part.isEmpty()) {
                lines.add(Component.m_237113_(part).m_130940_(ChatFormatting.GRAY));
            }
        }
        // This is reached only when the translation is empty or consists only of newlines.
        if (lines.isEmpty()) lines.add(Component.m_237115_(langKey).m_130940_(ChatFormatting.GRAY));
        return lines;
    }
}
