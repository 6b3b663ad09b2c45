// Stand-in for Minecraft's WorldgenRandom: only the members this mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class WorldgenRandom extends LegacyRandomSource {
    public WorldgenRandom(RandomSource source) { super(0L); }

    /** setLargeFeatureWithSalt: seeds from the world seed, a chunk position and a salt. */
    public void m_190058_(long seed, int x, int z, int salt) {
        setSeed(x * 341873128712L + z * 132897987541L + seed + salt);
    }
}
