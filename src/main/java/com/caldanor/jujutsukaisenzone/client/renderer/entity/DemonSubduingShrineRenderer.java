/*
 * Draws the demon-subduing shrine entity through GeckoLib with DemonSubduingShrineModel, halving
 * the model's size with withScale and otherwise keeping the library's default rendering.
 */
package com.caldanor.jujutsukaisenzone.client.renderer.entity;

import com.caldanor.jujutsukaisenzone.client.model.entity.DemonSubduingShrineModel;
import com.caldanor.jujutsukaisenzone.entity.DemonSubduingShrineEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class DemonSubduingShrineRenderer extends GeoEntityRenderer<DemonSubduingShrineEntity> {

    private static final float MODEL_SCALE = 0.5F;

    public DemonSubduingShrineRenderer(EntityRendererProvider.Context context) {
        super(context, new DemonSubduingShrineModel());
        this.withScale(MODEL_SCALE);
        // Sets the inherited f_114477_ field to 1.25 once at construction; no other member here
        // changes it.
        this.f_114477_ = 1.25F;
    }
}
