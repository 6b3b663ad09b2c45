// Stand-in for Minecraft's Slot: only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int slot;
    /** index: this slot's place in its menu. */
    public int f_40219_;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack m_7993_() {
        return container.m_8020_(slot);
    }

    public void m_5852_(ItemStack stack) {
        container.m_6836_(slot, stack);
        container.m_6596_();
    }
}
