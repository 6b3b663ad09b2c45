// Stand-in for Minecraft's InventoryMenu: only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** The player's own menu, laid out as vanilla's: 0 craft result, 1-4 craft grid, 5-8 armor, 9-44 inventory, 45 offhand. */
public class InventoryMenu extends AbstractContainerMenu {
    private final SimpleContainer craftSlots = new SimpleContainer(5);
    private final boolean active;
    private final Player owner;

    public InventoryMenu(Inventory playerInventory, boolean active, Player owner) {
        super(null, 0);
        this.active = active;
        this.owner = owner;
        m_38897_(new Slot(craftSlots, 0, 154, 28));
        for (int i = 0; i < 4; i++) m_38897_(new Slot(craftSlots, i + 1, 98 + i % 2 * 18, 18 + i / 2 * 18));
        for (int i = 0; i < 4; i++) m_38897_(new Slot(playerInventory, 39 - i, 8, 8 + i * 18));
        addPlayerSlots(playerInventory, 8, 84);
        m_38897_(new Slot(playerInventory, 40, 77, 62));
    }
}
