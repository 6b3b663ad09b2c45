/*
 * Maps a dimension change to a crime description: only a move out of f_46428_ into f_46429_ or
 * f_46430_ counts, and any other pair returns null, meaning no crime.
 */
package com.caldanor.jujutsukaisenzone.effect;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class IllegalBorderCrossingRules {
    public static final String TO_NETHER_DESCRIPTION = "进入下界";
    public static final String TO_END_DESCRIPTION = "进入末地";

    private IllegalBorderCrossingRules() {
    }

    public static String getCrimeDescription(ResourceKey<Level> from, ResourceKey<Level> to) {
        if (from != Level.f_46428_) {
            return null;
        }
        if (to == Level.f_46429_) {
            return TO_NETHER_DESCRIPTION;
        }
        if (to == Level.f_46430_) {
            return TO_END_DESCRIPTION;
        }
        return null;
    }
}
