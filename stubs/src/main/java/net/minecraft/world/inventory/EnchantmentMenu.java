// Stand-in for Minecraft's EnchantmentMenu: only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class EnchantmentMenu extends AbstractContainerMenu {
    /** Slot 0 holds the item to enchant, slot 1 the lapis. */
    private final SimpleContainer enchantSlots = new SimpleContainer(2);

    public EnchantmentMenu(int containerId, Inventory playerInventory) {
        super(null, containerId);
        m_38897_(new Slot(enchantSlots, 0, 15, 47));
        m_38897_(new Slot(enchantSlots, 1, 35, 47));
        addPlayerSlots(playerInventory, 8, 84);
    }
}
