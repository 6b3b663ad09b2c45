/*
 * Draws the Chubukushishi entity through GeckoLib with ChubukushishiModel, scaled by withScale to
 * 0.8 of the model's size.
 */
package com.caldanor.jujutsukaisenzone.client.renderer.entity;

import com.caldanor.jujutsukaisenzone.client.model.entity.ChubukushishiModel;
import com.caldanor.jujutsukaisenzone.entity.ChubukushishiEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ChubukushishiRenderer extends GeoEntityRenderer<ChubukushishiEntity> {

    private static final float MODEL_SCALE = 0.8F;

    public ChubukushishiRenderer(EntityRendererProvider.Context context) {
        super(context, new ChubukushishiModel());
        this.withScale(MODEL_SCALE);
        // Sets the inherited f_114477_ field to 2.0 once at construction; nothing else here
        // changes it.
        this.f_114477_ = 2.0F;
    }
}
