// Stand-in for net.minecraft.client.model.geom.ModelLayers: only the members this mod calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    /** PLAYER */
    public static final ModelLayerLocation f_171162_ = new ModelLayerLocation(new ResourceLocation("minecraft", "player"), "main");
    /** END_CRYSTAL */
    public static final ModelLayerLocation f_171145_ = new ModelLayerLocation(new ResourceLocation("minecraft", "end_crystal"), "main");
}
