// Stand-in for net.minecraft.world.entity.ai.Brain: only the members this mod calls.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

import org.jetbrains.annotations.Nullable;

/** A mob's memories by type (the stand-in runs no brain ticks, so memories do not expire). */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

    public <U> void m_21879_(MemoryModuleType<U> type, @Nullable U value) {
        if (value == null) memories.remove(type);
        else memories.put(type, value);
    }

    public <U> void m_21882_(MemoryModuleType<U> type, U value, long ticksToLive) {
        m_21879_(type, value);
    }

    public <U> void m_21936_(MemoryModuleType<U> type) {
        memories.remove(type);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> m_21952_(MemoryModuleType<U> type) {
        return Optional.ofNullable((U) memories.get(type));
    }
}
