// Stand-in for net.minecraft.world.entity.PathfinderMob: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
