// Stand-in for Minecraft's WorldGenerationContext: only the members this mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class WorldGenerationContext {
    private final int minY;
    private final int height;

    public WorldGenerationContext(ChunkGenerator generator, LevelHeightAccessor level) {
        this.minY = level.m_141937_();
        this.height = level.m_151558_() - level.m_141937_();
    }
}
