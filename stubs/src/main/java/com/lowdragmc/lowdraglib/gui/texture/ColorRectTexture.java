// Stand-in for com.lowdragmc.lowdraglib.gui.texture.ColorRectTexture: only the members this mod calls.
package com.lowdragmc.lowdraglib.gui.texture;

import net.minecraft.client.gui.GuiGraphics;

public class ColorRectTexture implements IGuiTexture {
    public final int color;

    public ColorRectTexture(int color) {
        this.color = color;
    }

    @Override
    public void draw(GuiGraphics graphics, int mouseX, int mouseY, float x, float y, int width, int height) {
        graphics.m_280509_((int) x, (int) y, (int) x + width, (int) y + height, color);
    }
}
