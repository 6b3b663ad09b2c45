package com.caldanor.jujutsukaisenzone.client.renderer.entity;

import com.caldanor.jujutsukaisenzone.client.model.entity.JadeDogModel;
import com.caldanor.jujutsukaisenzone.entity.JadeDogEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * The model picks the white or black variant's geo and texture per entity.
 */
public class JadeDogRenderer extends GeoEntityRenderer<JadeDogEntity> {

    public JadeDogRenderer(EntityRendererProvider.Context context) {
        super(context, new JadeDogModel());
        // A wolf's shadow radius.
        this.f_114477_ = 0.5F;
    }
}
