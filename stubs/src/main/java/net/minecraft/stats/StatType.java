// Stand-in for Minecraft's StatType: only the members this mod calls.
package net.minecraft.stats;

import java.util.IdentityHashMap;
import java.util.Map;

public class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> stats = new IdentityHashMap<>();

    public StatType(String name) {
        this.name = name;
    }

    /** get: the one stat of this type for that value. */
    public Stat<T> m_12902_(T value) {
        return stats.computeIfAbsent(value, v -> new Stat<>(this, v));
    }

    @Override
    public String toString() {
        return name;
    }
}
