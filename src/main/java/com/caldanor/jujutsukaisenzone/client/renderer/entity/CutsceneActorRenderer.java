/*
 * Renders cutscene actor entities through GeckoLib, using a single CutsceneActorModel for every
 * actor this renderer draws.
 */
package com.caldanor.jujutsukaisenzone.client.renderer.entity;

import com.caldanor.jujutsukaisenzone.client.model.entity.CutsceneActorModel;
import com.caldanor.jujutsukaisenzone.entity.CutsceneActorEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * The model resolves each actor's geo, texture and animation from its appearance.
 */
public class CutsceneActorRenderer extends GeoEntityRenderer<CutsceneActorEntity> {

    public CutsceneActorRenderer(EntityRendererProvider.Context context) {
        // Each renderer instance builds its own model, and the GeckoLib base renderer draws with
        // it.
        super(context, new CutsceneActorModel());
        // Assigned after the super call, so this 0.5 replaces whatever the base constructor set.
        this.f_114477_ = 0.5F;
    }
}
