// Stand-in for Minecraft's AnvilMenu: only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class AnvilMenu extends AbstractContainerMenu {
    /** Slots 0 and 1 are the inputs, slot 2 the result. */
    private final SimpleContainer slots = new SimpleContainer(3);

    public AnvilMenu(int containerId, Inventory playerInventory) {
        super(null, containerId);
        m_38897_(new Slot(slots, 0, 27, 47));
        m_38897_(new Slot(slots, 1, 76, 47));
        m_38897_(new Slot(slots, 2, 134, 47));
        addPlayerSlots(playerInventory, 8, 84);
    }
}
