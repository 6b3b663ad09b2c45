// Stand-in for software.bernie.geckolib.model.GeoModel: only the members this mod calls.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** Where an animatable's model, texture and animation files are. */
public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);
}
