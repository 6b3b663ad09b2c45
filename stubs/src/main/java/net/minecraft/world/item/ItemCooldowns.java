// Stand-in for Minecraft's ItemCooldowns: only the members this mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public boolean m_41519_(Item item) {
        Integer end = endTicks.get(item);
        return end != null && end > tickCount;
    }

    public void m_41524_(Item item, int ticks) {
        endTicks.put(item, tickCount + ticks);
    }

    /** tick: one game tick passes; ended cooldowns are dropped. */
    public void m_41518_() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }
}
