// Stand-in for com.lowdragmc.lowdraglib.gui.texture.ItemStackTexture: only the members this mod calls.
package com.lowdragmc.lowdraglib.gui.texture;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

/** An item icon; item rendering does nothing here. */
public class ItemStackTexture implements IGuiTexture {
    public final ItemStack[] itemStack;

    public ItemStackTexture(ItemStack... itemStack) {
        this.itemStack = itemStack;
    }

    @Override
    public void draw(GuiGraphics graphics, int mouseX, int mouseY, float x, float y, int width, int height) {
    }
}
