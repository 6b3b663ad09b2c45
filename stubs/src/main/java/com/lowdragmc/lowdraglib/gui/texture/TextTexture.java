// Stand-in for com.lowdragmc.lowdraglib.gui.texture.TextTexture: only the members this mod calls.
package com.lowdragmc.lowdraglib.gui.texture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Text drawn centred in the area it is given. */
public class TextTexture implements IGuiTexture {
    public final String text;
    public final int color;

    public TextTexture(String text, int color) {
        this.text = text;
        this.color = color;
    }

    @Override
    public void draw(GuiGraphics graphics, int mouseX, int mouseY, float x, float y, int width, int height) {
        Font font = Minecraft.m_91087_().f_91062_;
        int textX = (int) x + (width - font.m_92895_(text)) / 2;
        int textY = (int) y + (height - 9) / 2;
        graphics.m_280056_(font, text, textX, textY, color, false);
    }
}
