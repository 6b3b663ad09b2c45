// Stand-in for yesman.epicfight.api.animation.Animator: only the members this mod calls.
package yesman.epicfight.api.animation;

import java.util.EnumMap;
import java.util.Map;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

/** An entity's animation state: the animation per living motion, and the one playing. */
public class Animator {
    private final Map<LivingMotions, AssetAccessor<? extends StaticAnimation>> livingAnimations = new EnumMap<>(LivingMotions.class);
    private final AnimationPlayer animationPlayer = new AnimationPlayer();

    public void addLivingAnimation(LivingMotions motion, AssetAccessor<? extends StaticAnimation> animation) {
        livingAnimations.put(motion, animation);
    }

    /** The player of the layer playing the animation; there is one layer here, so always its player. */
    public AnimationPlayer getPlayerFor(AssetAccessor<? extends DynamicAnimation> playingAnimation) {
        return animationPlayer;
    }

    public Pose getPose(float partialTicks) {
        return new Pose();
    }
}
