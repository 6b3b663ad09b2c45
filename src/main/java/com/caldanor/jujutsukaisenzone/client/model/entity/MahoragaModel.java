/*
 * Resolves GeckoLib resources for the Mahoraga entity under the makora base name. Geometry and
 * animations use the default makora paths, and the texture override returns the fixed makora.png
 * for every instance.
 */
package com.caldanor.jujutsukaisenzone.client.model.entity;

import com.caldanor.jujutsukaisenzone.entity.MahoragaEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;

public class MahoragaModel extends DefaultedEntityGeoModel<MahoragaEntity>
{
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone",
                    "textures/entity/makora.png");

    public MahoragaModel()
    {
        super(ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "makora"));
    }

    @Override
    public ResourceLocation getTextureResource(MahoragaEntity animatable)
    {
        return TEXTURE;
    }
}
