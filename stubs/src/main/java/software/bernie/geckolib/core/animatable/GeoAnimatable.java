// Stand-in for software.bernie.geckolib.core.animatable.GeoAnimatable: only the members this mod calls.
package software.bernie.geckolib.core.animatable;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;

/** Something GeckoLib animates: it names its controllers and keeps their instance cache. */
public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();
}
