// Stand-in for com.lowdragmc.lowdraglib.gui.texture.IGuiTexture: only the members this mod calls.
package com.lowdragmc.lowdraglib.gui.texture;

import net.minecraft.client.gui.GuiGraphics;

public interface IGuiTexture {
    void draw(GuiGraphics graphics, int mouseX, int mouseY, float x, float y, int width, int height);
}
