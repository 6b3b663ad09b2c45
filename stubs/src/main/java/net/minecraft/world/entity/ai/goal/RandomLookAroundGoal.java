// Stand-in for net.minecraft.world.entity.ai.goal.RandomLookAroundGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

/** Holds its mob; the stand-in runs no look control. */
public class RandomLookAroundGoal extends Goal {
    private final Mob mob;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return false;
    }
}
