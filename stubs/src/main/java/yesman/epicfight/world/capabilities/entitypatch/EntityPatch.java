// Stand-in for yesman.epicfight.world.capabilities.entitypatch.EntityPatch: only the members this mod calls.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.Entity;

/** Epic Fight's data attached to one entity. */
public class EntityPatch<T extends Entity> {
    protected T original;

    /** Called once, right after the patch is made for the entity. */
    public void onConstructed(T entity) {
        this.original = entity;
    }

    public T getOriginal() {
        return original;
    }
}
