// Stand-in for software.bernie.geckolib.renderer.GeoEntityRenderer: only the members this mod calls.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/** Draws an entity through its GeckoLib model; drawing does nothing here. */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    protected final GeoModel<T> model;
    protected float scaleWidth = 1;
    protected float scaleHeight = 1;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public GeoEntityRenderer<T> withScale(float scale) {
        this.scaleWidth = scale;
        this.scaleHeight = scale;
        return this;
    }

    public ResourceLocation m_5478_(T animatable) {
        return model.getTextureResource(animatable);
    }

    /**
     * Empty here, so nothing turns the pose stack; GeckoLib's version rotates the model by the
     * entity's yaw and tips it over while it dies.
     */
    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
    }
}
