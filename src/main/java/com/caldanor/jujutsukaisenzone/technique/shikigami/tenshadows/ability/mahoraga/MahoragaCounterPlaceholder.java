/*
 * Holds a per-mahoraga hook whose body is empty, so calling tickPlaceholder changes nothing.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.mahoraga;

import net.minecraft.world.entity.Mob;

/** 預留的掛點，目前不做任何事。 */
public final class MahoragaCounterPlaceholder {
    private MahoragaCounterPlaceholder() {}

    public static void tickPlaceholder(Mob mahoraga) {
    }
}
