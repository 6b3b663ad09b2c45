// Stand-in for Minecraft's ClickType: only the members this mod calls.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL
}
