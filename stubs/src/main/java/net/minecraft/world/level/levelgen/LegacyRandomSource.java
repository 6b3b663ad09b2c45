// Stand-in for Minecraft's LegacyRandomSource: only the members this mod calls.
package net.minecraft.world.level.levelgen;

import java.util.Random;

import net.minecraft.util.RandomSource;

/** The game's legacy generator is the same linear congruential generator as java.util.Random. */
public class LegacyRandomSource extends Random implements RandomSource {
    public LegacyRandomSource(long seed) { super(seed); }
}
