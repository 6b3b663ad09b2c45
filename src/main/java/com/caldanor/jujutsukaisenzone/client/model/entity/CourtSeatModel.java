/*
 * Resolves GeckoLib resources for the court seat entity: geometry and animations follow the
 * court_seat base name, while the texture is one fixed file regardless of entity state.
 */
package com.caldanor.jujutsukaisenzone.client.model.entity;

import com.caldanor.jujutsukaisenzone.entity.CourtSeatEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;

public class CourtSeatModel extends DefaultedEntityGeoModel<CourtSeatEntity>
{
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone",
                    "textures/entity/court_seat_texture.png");

    public CourtSeatModel()
    {
        super(ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "court_seat"));
    }

    /**
     * Replaces the texture path derived from court_seat, returning the same constant for every
     * instance.
     */
    @Override
    public ResourceLocation getTextureResource(CourtSeatEntity animatable)
    {
        return TEXTURE;
    }
}
