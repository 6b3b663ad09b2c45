// Stand-in for net.minecraft.world.entity.ai.memory.MemoryModuleType: only the members this mod calls.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.LivingEntity;

/** Names a kind of brain memory holding values of type U. */
public class MemoryModuleType<U> {
    public static final MemoryModuleType<LivingEntity> f_26372_ = new MemoryModuleType<>("attack_target");
    public static final MemoryModuleType<Unit> f_217770_ = new MemoryModuleType<>("dig_cooldown");
    public static final MemoryModuleType<LivingEntity> f_217782_ = new MemoryModuleType<>("roar_target");
    public static final MemoryModuleType<BlockPos> f_217783_ = new MemoryModuleType<>("disturbance_location");

    private final String name;

    public MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
