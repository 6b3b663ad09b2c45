// Stand-in for com.lowdragmc.lowdraglib.gui.modular.ModularUIContainer: only the members this mod calls.
package com.lowdragmc.lowdraglib.gui.modular;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/** The menu behind a ModularUI screen; it has no slots. */
public class ModularUIContainer extends AbstractContainerMenu {
    public final ModularUI modularUI;

    public ModularUIContainer(ModularUI modularUI, int windowId) {
        super(null, windowId);
        this.modularUI = modularUI;
    }

    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    public boolean m_6875_(Player player) {
        return true;
    }
}
