// Stand-in for com.lowdragmc.lowdraglib.gui.util.DrawerHelper: only the members this mod calls.
package com.lowdragmc.lowdraglib.gui.util;

import com.lowdragmc.lowdraglib.utils.Rect;

import net.minecraft.client.gui.GuiGraphics;

import org.joml.Vector4f;

public class DrawerHelper {
    /** Fills the box with its colour and records its frame (size, border colour and width); round corners are not drawn. */
    public static void drawFilledFrameRoundBox(GuiGraphics graphics, Rect rect, float borderWidth, Vector4f radius,
                                               int color, int borderColor) {
        graphics.m_280509_(rect.left, rect.up, rect.right, rect.down, color);
        graphics.recordFrame(rect.left, rect.up, rect.right, rect.down, borderWidth, borderColor);
    }
}
