// Stand-in for net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;

/** Holds its settings; strolling needs pathfinding, which the stand-in does not run. */
public class WaterAvoidingRandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        return false;
    }
}
