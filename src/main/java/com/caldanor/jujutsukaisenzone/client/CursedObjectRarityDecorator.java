/*
 * Gives every cursed object item a coloured one-pixel frame in inventory slots. When the client
 * decoration registration event fires, each entry in ModItems.ITEMS whose item is a
 * CursedObjectItem is registered with one shared decorator. That decorator's renderBorder reads
 * the stack's grade to pick the colour.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.item.CursedObjectItem;
import com.caldanor.jujutsukaisenzone.registry.ModItems;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.IItemDecorator;
import net.minecraftforge.client.event.RegisterItemDecorationsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CursedObjectRarityDecorator {
    private static final IItemDecorator DECORATOR = CursedObjectRarityDecorator::renderBorder;

    private CursedObjectRarityDecorator() {
    }

    @SubscribeEvent
    public static void onRegisterItemDecorations(RegisterItemDecorationsEvent event) {
        for (RegistryObject<Item> entry : ModItems.ITEMS.getEntries()) {
            Item item = entry.get();
            if (item instanceof CursedObjectItem) {
                event.register(item, DECORATOR);
            }
        }
    }

    // Draws a one-pixel frame around the 16x16 slot in the grade's color
    private static boolean renderBorder(GuiGraphics gui, Font font, ItemStack stack, int xOffset, int yOffset) {
        // Returns false without drawing for stacks of other items and for a grade colour of 0;
        // returns true only after the frame is drawn.
        if (!(stack.m_41720_() instanceof CursedObjectItem cursed)) {
            return false;
        }
        int color = cursed.grade().borderColorArgb();
        if (color == 0) {
            return false;
        }

        // The top and bottom rows span the full 16 pixels and the side columns the full height, so
        // each corner pixel is covered by two fills.
        gui.m_280509_(xOffset, yOffset, xOffset + 16, yOffset + 1, color);
        gui.m_280509_(xOffset, yOffset + 15, xOffset + 16, yOffset + 16, color);
        gui.m_280509_(xOffset, yOffset, xOffset + 1, yOffset + 16, color);
        gui.m_280509_(xOffset + 15, yOffset, xOffset + 16, yOffset + 16, color);
        return true;
    }
}
