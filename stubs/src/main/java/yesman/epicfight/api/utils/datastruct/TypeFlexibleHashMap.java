// Stand-in for yesman.epicfight.api.utils.datastruct.TypeFlexibleHashMap: only the members this mod calls.
package yesman.epicfight.api.utils.datastruct;

import java.util.HashMap;

/** A map whose keys carry the type of their value. */
public class TypeFlexibleHashMap<A extends TypeFlexibleHashMap.TypeKey<?>> extends HashMap<A, Object> {
    public interface TypeKey<T> {
        T defaultValue();
    }

    private final boolean immutable;

    public TypeFlexibleHashMap(boolean immutable) {
        this.immutable = immutable;
    }

    @Override
    public Object put(A key, Object value) {
        if (immutable) {
            throw new UnsupportedOperationException("immutable map");
        }
        return super.put(key, value);
    }
}
