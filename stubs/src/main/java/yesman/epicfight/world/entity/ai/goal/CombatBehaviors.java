// Stand-in for yesman.epicfight.world.entity.ai.goal.CombatBehaviors: only the members this mod calls.
package yesman.epicfight.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

/** A mob's attack plan: weighted series of behaviours, each an attack animation with conditions. */
public class CombatBehaviors {
    /** Callers give the mob patch type by assignment, so this returns the raw builder. */
    @SuppressWarnings("rawtypes")
    public static Builder builder() {
        return new Builder<>();
    }

    public static class Builder<T> {
        private final List<BehaviorSeries.Builder<T>> behaviorSeries = new ArrayList<>();

        public Builder<T> newBehaviorSeries(BehaviorSeries.Builder<T> series) {
            behaviorSeries.add(series);
            return this;
        }
    }

    public static class BehaviorSeries {
        public static <T> Builder<T> builder() {
            return new Builder<>();
        }

        public static class Builder<T> {
            private final List<Behavior.Builder<T>> behaviors = new ArrayList<>();
            private float weight;
            private boolean canBeInterrupted;
            private boolean looping;

            public Builder<T> weight(float weight) {
                this.weight = weight;
                return this;
            }

            public Builder<T> canBeInterrupted(boolean canBeInterrupted) {
                this.canBeInterrupted = canBeInterrupted;
                return this;
            }

            public Builder<T> looping(boolean looping) {
                this.looping = looping;
                return this;
            }

            public Builder<T> nextBehavior(Behavior.Builder<T> behavior) {
                behaviors.add(behavior);
                return this;
            }
        }
    }

    public static class Behavior {
        public static <T> Builder<T> builder() {
            return new Builder<>();
        }

        public static class Builder<T> {
            private AssetAccessor<? extends StaticAnimation> animation;
            private boolean withinEyeHeight;
            private double minDistance;
            private double maxDistance = Double.MAX_VALUE;

            public Builder<T> animationBehavior(AssetAccessor<? extends StaticAnimation> animation) {
                this.animation = animation;
                return this;
            }

            /**
             * This stub only stores the eye-height flag and the distance bounds, and nothing in
             * this class reads them; Epic Fight turns each into a condition on the target that
             * must hold before the behaviour can start.
             */
            public Builder<T> withinEyeHeight() {
                this.withinEyeHeight = true;
                return this;
            }

            public Builder<T> withinDistance(double minDistance, double maxDistance) {
                this.minDistance = minDistance;
                this.maxDistance = maxDistance;
                return this;
            }
        }
    }
}
