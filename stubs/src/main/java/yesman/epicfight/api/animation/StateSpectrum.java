// Stand-in for yesman.epicfight.api.animation.StateSpectrum: only the members this mod calls.
package yesman.epicfight.api.animation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import yesman.epicfight.api.animation.types.EntityState;

/** Which entity states an animation sets over which stretches of its time. */
public class StateSpectrum {
    public record TimePair(float start, float end, Map<EntityState.StateFactor<?>, Object> states) {
    }

    public static class Blueprint {
        private final List<TimePair> timePairs = new ArrayList<>();

        public Blueprint clear() {
            timePairs.clear();
            return this;
        }

        public Blueprint newTimePair(float start, float end) {
            timePairs.add(new TimePair(start, end, new LinkedHashMap<>()));
            return this;
        }

        /** Sets the state over the last time pair added. */
        public <T> Blueprint addState(EntityState.StateFactor<T> factor, T value) {
            timePairs.get(timePairs.size() - 1).states().put(factor, value);
            return this;
        }
    }
}
