// Stand-in for net.minecraft.world.entity.ai.goal.WrappedGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

/** A goal with the priority it was added at. */
public class WrappedGoal {
    private final int priority;
    private final Goal goal;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public int m_26012_() {
        return priority;
    }

    public Goal m_26015_() {
        return goal;
    }
}
