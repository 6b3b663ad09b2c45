// Stand-in for yesman.epicfight.api.forgeevent.EntityPatchRegistryEvent: only the members this mod calls.
package yesman.epicfight.api.forgeevent;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;

/** Fired on the mod bus for mods to give their entity types an Epic Fight patch maker. */
public class EntityPatchRegistryEvent extends Event {
    @SuppressWarnings("rawtypes")
    public Map<EntityType<?>, Function<Entity, Supplier>> getTypeEntry() {
        return EpicFightCapabilities.ENTITY_PATCH_PROVIDERS;
    }
}
