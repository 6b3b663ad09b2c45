// Stand-in for software.bernie.geckolib.model.DefaultedGeoModel: only the members this mod calls.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/**
 * A model whose files follow GeckoLib's layout for one asset name: geo/<sub>/<name>.geo.json,
 * textures/<sub>/<name>.png and animations/<sub>/<name>.animation.json.
 */
public abstract class DefaultedGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private ResourceLocation modelPath;
    private ResourceLocation texturePath;
    private ResourceLocation animationsPath;

    protected DefaultedGeoModel(ResourceLocation assetSubpath) {
        this.modelPath = formatted(assetSubpath, "geo/", ".geo.json");
        this.texturePath = formatted(assetSubpath, "textures/", ".png");
        this.animationsPath = formatted(assetSubpath, "animations/", ".animation.json");
    }

    /** The folder under geo/, textures/ and animations/ that this kind of model uses. */
    protected abstract String subtype();

    /** Takes the animations from another asset name. */
    public DefaultedGeoModel<T> withAltAnimations(ResourceLocation altPath) {
        this.animationsPath = formatted(altPath, "animations/", ".animation.json");
        return this;
    }

    private ResourceLocation formatted(ResourceLocation name, String root, String extension) {
        return new ResourceLocation(name.m_135827_(), root + subtype() + "/" + name.m_135815_() + extension);
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return modelPath;
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return texturePath;
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return animationsPath;
    }
}
