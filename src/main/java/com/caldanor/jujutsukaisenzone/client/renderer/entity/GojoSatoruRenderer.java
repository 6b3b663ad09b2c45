/*
 * Renders the Gojo Satoru mob as a humanoid. Forge's humanoid renderer supplies the model and
 * layers, and this class supplies only the texture.
 */
package com.caldanor.jujutsukaisenzone.client.renderer.entity;

import com.caldanor.jujutsukaisenzone.entity.GojoSatoruEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the Gojo Satoru NPC on the player model with its own skin texture.
 */
public class GojoSatoruRenderer extends HumanoidMobRenderer<GojoSatoruEntity, HumanoidModel<GojoSatoruEntity>> {

    /**
     * Built once and shared by every entity this renderer draws.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "textures/entity/gojo_satoru.png");

    public GojoSatoruRenderer(EntityRendererProvider.Context context) {
        // The model is baked from the ModelLayers.f_171162_ layer definition, and the 0.5F
        // argument sets the shadow radius passed to HumanoidMobRenderer.
        super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.5F);
    }

    /**
     * Returns the same texture for every entity, whatever its state, so all Gojo Satoru mobs look
     * identical.
     */
    @Override
    public ResourceLocation m_5478_(GojoSatoruEntity entity) {
        return TEXTURE;
    }
}
