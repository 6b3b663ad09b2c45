// Stand-in for yesman.epicfight.api.animation.types.EntityState: only the members this mod calls.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.utils.datastruct.TypeFlexibleHashMap;

/** What an entity may do right now (act, attack, change motion), as set by the playing animation. */
public class EntityState {
    public static class StateFactor<T> implements TypeFlexibleHashMap.TypeKey<T> {
        private final String name;
        private final T defaultValue;

        public StateFactor(String name, T defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        @Override
        public T defaultValue() {
            return defaultValue;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static final StateFactor<Boolean> INACTION = new StateFactor<>("inaction", false);
    public static final StateFactor<Boolean> CAN_BASIC_ATTACK = new StateFactor<>("canBasicAttack", true);
    public static final StateFactor<Boolean> UPDATE_LIVING_MOTION = new StateFactor<>("updateLivingMotion", true);

    private final TypeFlexibleHashMap<StateFactor<?>> stateMap;

    public EntityState(TypeFlexibleHashMap<StateFactor<?>> states) {
        this.stateMap = states;
    }

    public TypeFlexibleHashMap<StateFactor<?>> getStateMap() {
        return stateMap;
    }

    public <T> void setState(StateFactor<T> factor, T value) {
        stateMap.put(factor, value);
    }

    /** The factor's value, or its default when the state does not set it. */
    @SuppressWarnings("unchecked")
    public <T> T getState(StateFactor<T> factor) {
        return stateMap.containsKey(factor) ? (T) stateMap.get(factor) : factor.defaultValue();
    }
}
