/*
 * Renders the Mahoraga entity through GeckoLib, with MahoragaModel supplying its geometry and the
 * constructor setting the shadow radius.
 */
package com.caldanor.jujutsukaisenzone.client.renderer.entity;

import com.caldanor.jujutsukaisenzone.client.model.entity.MahoragaModel;
import com.caldanor.jujutsukaisenzone.entity.MahoragaEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class MahoragaRenderer extends GeoEntityRenderer<MahoragaEntity> {

    /**
     * Shadow radius in blocks, half the 1.2-block hitbox width.
     */
    public MahoragaRenderer(EntityRendererProvider.Context context) {
        // Each renderer gets its own model instance.
        super(context, new MahoragaModel());
        this.f_114477_ = 0.6F;
    }
}
