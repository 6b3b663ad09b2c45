/*
 * Picks GeckoLib resources for the jade dog by variant. The white variant keeps the default
 * jade_dog geometry, the other variant gets a separate black geometry file, and each variant has
 * its own texture. Animations come from the jade_dog default in both cases.
 */
package com.caldanor.jujutsukaisenzone.client.model.entity;

import com.caldanor.jujutsukaisenzone.entity.JadeDogEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;

public class JadeDogModel extends DefaultedEntityGeoModel<JadeDogEntity> {
    private static final ResourceLocation WHITE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "textures/entity/jade_dog_white.png");
    private static final ResourceLocation BLACK_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "textures/entity/jade_dog_black.png");
    private static final ResourceLocation BLACK_MODEL =
            ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "geo/entity/jade_dog_black.geo.json");

    public JadeDogModel() {
        super(ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "jade_dog"));
    }

    /**
     * Both getters read isWhiteVariant() on each call, so a variant change switches model and
     * texture together.
     */
    @Override
    public ResourceLocation getModelResource(JadeDogEntity animatable) {
        return animatable.isWhiteVariant() ? super.getModelResource(animatable) : BLACK_MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(JadeDogEntity animatable) {
        return animatable.isWhiteVariant() ? WHITE_TEXTURE : BLACK_TEXTURE;
    }
}
