// Stand-in for net.minecraft.client.renderer.entity.ChickenRenderer: only the members this mod calls. Draws nothing.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Chicken;

/**
 * Extends EntityRenderer directly, where Minecraft's extends MobRenderer with a chicken model.
 */
public class ChickenRenderer extends EntityRenderer<Chicken> {
    private static final ResourceLocation CHICKEN_LOCATION = new ResourceLocation("minecraft", "textures/entity/chicken.png");

    public ChickenRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.3F;
    }

    @Override
    public ResourceLocation m_5478_(Chicken entity) {
        return CHICKEN_LOCATION;
    }
}
