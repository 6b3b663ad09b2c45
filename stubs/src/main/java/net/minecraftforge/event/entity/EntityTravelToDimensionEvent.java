// Stand-in for net.minecraftforge.event.entity.EntityTravelToDimensionEvent: only the members this mod calls.
package net.minecraftforge.event.entity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** An entity is about to change dimension; cancelling keeps it where it is. */
public class EntityTravelToDimensionEvent extends EntityEvent {
    private final ResourceKey<Level> dimension;

    public EntityTravelToDimensionEvent(Entity entity, ResourceKey<Level> dimension) {
        super(entity);
        this.dimension = dimension;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }
}
