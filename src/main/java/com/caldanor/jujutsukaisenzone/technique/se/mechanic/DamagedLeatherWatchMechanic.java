/*
 * Reports the parameters for stacking critical-hit damage through CritPowerStackSeMechanic: 0.05
 * per stack, at most 5 stacks, and a duration of 100 ticks.
 */
package com.caldanor.jujutsukaisenzone.technique.se.mechanic;

import com.caldanor.jujutsukaisenzone.technique.se.CritPowerStackSeMechanic;

import net.minecraft.network.chat.Component;

/** 破损的皮表：暴击伤害叠层（每层 0.05，最多 5 层，持续 100 tick） */
public final class DamagedLeatherWatchMechanic implements CritPowerStackSeMechanic {

    public static final String SE_ID = "damaged_leather_watch";
    /**
     * At the stack cap the bonus sums to 5 × 0.05 = 0.25.
     */
    public static final double BONUS_PER_STACK = 0.05;
    public static final int MAX_STACKS = 5;
    /**
     * At 20 ticks per second, 100 ticks is 5 seconds.
     */
    public static final int DURATION_TICKS = 100;

    @Override
    public String seId() {
        return SE_ID;
    }

    @Override
    public double bonusPerStack() {
        return BONUS_PER_STACK;
    }

    @Override
    public int maxStacks() {
        return MAX_STACKS;
    }

    @Override
    public int durationTicks() {
        return DURATION_TICKS;
    }

    @Override
    public Component effectDescription() {
        return Component.translatable("gui.jujutsukaisenzone.se.effect." + SE_ID);
    }
}
