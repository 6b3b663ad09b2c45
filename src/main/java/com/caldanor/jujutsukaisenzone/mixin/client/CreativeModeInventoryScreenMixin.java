/*
 * Mixin accessor interface on the creative inventory screen. It reads the screen's static
 * selectedTab field through a static call, and it calls the screen's slotClicked method on a
 * screen instance that is cast to this interface.
 */
package com.caldanor.jujutsukaisenzone.mixin.client;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(CreativeModeInventoryScreen.class)
public interface CreativeModeInventoryScreenMixin {
    @Accessor("selectedTab")
    static CreativeModeTab jjkz$getSelectedTab() {
        // Mixin replaces this body when it applies the accessor, so the throw only runs if the
        // mixin was never applied.
        throw new AssertionError();
    }

    @Invoker("slotClicked")
    void jjkz$invokeSlotClicked(Slot slot, int slotId, int mouseButton, ClickType clickType);
}
