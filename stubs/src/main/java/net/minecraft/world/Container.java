// Stand-in for Minecraft's Container: only the members this mod calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int m_6643_();

    ItemStack m_8020_(int slot);

    void m_6836_(int slot, ItemStack stack);

    void m_6596_();

    default int getContainerSize() {
        return m_6643_();
    }

    default ItemStack getItem(int slot) {
        return m_8020_(slot);
    }

    default void setItem(int slot, ItemStack stack) {
        m_6836_(slot, stack);
    }

    default void setChanged() {
        m_6596_();
    }
}
