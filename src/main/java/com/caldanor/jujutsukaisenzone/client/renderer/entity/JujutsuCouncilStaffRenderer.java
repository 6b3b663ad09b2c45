/*
 * Renders the council staff NPC with a vanilla humanoid model built from the player model layer,
 * one fixed skin and a shadow radius of 0.5.
 */
package com.caldanor.jujutsukaisenzone.client.renderer.entity;

import com.caldanor.jujutsukaisenzone.entity.JujutsuCouncilStaffEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the council staff NPC on the player model with its own skin texture; the role only changes
 * its nameplate.
 */
public class JujutsuCouncilStaffRenderer extends HumanoidMobRenderer<JujutsuCouncilStaffEntity, HumanoidModel<JujutsuCouncilStaffEntity>> {

    /**
     * Shared by every instance, since the texture never depends on the entity's state.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "textures/entity/jujutsu_council_staff.png");

    public JujutsuCouncilStaffRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(JujutsuCouncilStaffEntity entity) {
        // The entity is ignored, so every staff member looks the same.
        return TEXTURE;
    }
}
