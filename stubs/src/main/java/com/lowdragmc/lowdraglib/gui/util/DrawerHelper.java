// Stand-in for com.lowdragmc.lowdraglib.gui.util.DrawerHelper: only the members this mod calls.
package com.lowdragmc.lowdraglib.gui.util;

import com.lowdragmc.lowdraglib.utils.Rect;

import net.minecraft.client.gui.GuiGraphics;

import org.joml.Vector4f;

public class DrawerHelper {
    /** Fills the box with its colour; round corners and the frame line are not drawn here. */
    public static void drawFilledFrameRoundBox(GuiGraphics graphics, Rect rect, float borderWidth, Vector4f radius,
                                               int color, int borderColor) {
        graphics.m_280509_(rect.left, rect.up, rect.right, rect.down, color);
    }
}
