// Stand-in for yesman.epicfight.api.animation.property.AnimationProperty: only the members this mod calls.
package yesman.epicfight.api.animation.property;

import com.mojang.datafixers.util.Pair;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** A typed key for a setting of an animation. */
public class AnimationProperty<T> {
    /** Changes the (previous, current) elapsed time each tick. */
    @FunctionalInterface
    public interface PlaybackTimeModifier {
        Pair<Float, Float> modify(DynamicAnimation self, LivingEntityPatch<?> entitypatch, float speed,
                                  float prevElapsedTime, float elapsedTime);
    }

    public static class StaticAnimationProperty<T> extends AnimationProperty<T> {
        public static final StaticAnimationProperty<PlaybackTimeModifier> ELAPSED_TIME_MODIFIER = new StaticAnimationProperty<>();
    }
}
