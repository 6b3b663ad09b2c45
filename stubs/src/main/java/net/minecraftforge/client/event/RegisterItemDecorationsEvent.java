// Stand-in for net.minecraftforge.client.event.RegisterItemDecorationsEvent: only the members this mod calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.IItemDecorator;
import net.minecraftforge.eventbus.api.Event;

/** Mod bus: decorators drawn over an item's slot go into the host's map. */
public class RegisterItemDecorationsEvent extends Event {
    private final Map<Item, List<IItemDecorator>> decorators;

    public RegisterItemDecorationsEvent(Map<Item, List<IItemDecorator>> decorators) {
        this.decorators = decorators;
    }

    public void register(Item item, IItemDecorator decorator) {
        decorators.computeIfAbsent(item, i -> new ArrayList<>()).add(decorator);
    }
}
