// Stand-in for Minecraft's Stats: only the members this mod calls.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    /** ITEM_USED */
    public static final StatType<Item> f_12982_ = new StatType<>("minecraft:used");
    /** ITEM_PICKED_UP */
    public static final StatType<Item> f_12984_ = new StatType<>("minecraft:picked_up");

    private Stats() {
    }
}
