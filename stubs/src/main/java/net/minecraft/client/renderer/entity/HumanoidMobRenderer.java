// Stand-in for net.minecraft.client.renderer.entity.HumanoidMobRenderer: only the members this mod calls. Draws nothing.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.Mob;

public abstract class HumanoidMobRenderer<T extends Mob, M extends HumanoidModel<T>> extends EntityRenderer<T> {
    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_114477_ = shadowRadius;
    }
}
