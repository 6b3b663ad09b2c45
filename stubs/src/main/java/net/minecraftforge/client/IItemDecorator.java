// Stand-in for net.minecraftforge.client.IItemDecorator: only the members this mod calls.
package net.minecraftforge.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

/** Draws over an item in a slot; true if it changed the render state. */
@FunctionalInterface
public interface IItemDecorator {
    boolean render(GuiGraphics guiGraphics, Font font, ItemStack stack, int xOffset, int yOffset);
}
