// Stand-in for yesman.epicfight.client.renderer.patched.entity.PHumanoidRenderer: only the members this mod calls.
package yesman.epicfight.client.renderer.patched.entity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;

import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.model.Meshes;

/** Draws a humanoid with an Epic Fight mesh; drawing does nothing here. */
public class PHumanoidRenderer {
    protected final AssetAccessor<Meshes.HumanoidMesh> mesh;
    protected final EntityType<?> entityType;

    public PHumanoidRenderer(AssetAccessor<Meshes.HumanoidMesh> mesh, EntityRendererProvider.Context context, EntityType<?> entityType) {
        this.mesh = mesh;
        this.entityType = entityType;
    }

    /** Adds the armour and held-item layers last. */
    public PHumanoidRenderer initLayerLast(EntityRendererProvider.Context context, EntityType<?> entityType) {
        return this;
    }
}
