/*
 * Renders the grade 3 curse spirit A mob as a humanoid. The base renderer supplies the model and
 * shadow, and this class chooses only the texture.
 */
package com.caldanor.jujutsukaisenzone.client.renderer.entity;

import com.caldanor.jujutsukaisenzone.entity.Grade3CurseSpiritAEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the grade 3 curse spirit on the player model with its own texture.
 */
public class Grade3CurseSpiritARenderer extends HumanoidMobRenderer<Grade3CurseSpiritAEntity, HumanoidModel<Grade3CurseSpiritAEntity>> {

    /**
     * Kept as a static constant so each frame reuses the same location instead of building a new
     * one.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "textures/entity/grade_3_curse_spirit_a.png");

    public Grade3CurseSpiritARenderer(EntityRendererProvider.Context context) {
        // Bakes a humanoid model from ModelLayers.f_171162_, and the 0.5F argument is the shadow
        // radius HumanoidMobRenderer takes.
        super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.5F);
    }

    /**
     * Ignores the entity and returns one texture, so every spirit of this type looks the same.
     */
    @Override
    public ResourceLocation m_5478_(Grade3CurseSpiritAEntity entity) {
        return TEXTURE;
    }
}
