// Stand-in for yesman.epicfight.api.animation.types.MainFrameAnimation: only the members this mod calls.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;

/** An action animation played once on the main layer. */
public class MainFrameAnimation extends StaticAnimation {
    public MainFrameAnimation(float transitionTime, AnimationManager.AnimationAccessor<? extends MainFrameAnimation> accessor,
                              AssetAccessor<? extends Armature> armature) {
        super(transitionTime, false, accessor, armature);
    }
}
