// Stand-in for com.lowdragmc.lowdraglib.gui.texture.GuiTextureGroup: only the members this mod calls.
package com.lowdragmc.lowdraglib.gui.texture;

import net.minecraft.client.gui.GuiGraphics;

/** Several textures drawn in order over the same area. */
public class GuiTextureGroup implements IGuiTexture {
    public final IGuiTexture[] textures;

    public GuiTextureGroup(IGuiTexture... textures) {
        this.textures = textures;
    }

    @Override
    public void draw(GuiGraphics graphics, int mouseX, int mouseY, float x, float y, int width, int height) {
        for (IGuiTexture texture : textures) {
            texture.draw(graphics, mouseX, mouseY, x, y, width, height);
        }
    }
}
