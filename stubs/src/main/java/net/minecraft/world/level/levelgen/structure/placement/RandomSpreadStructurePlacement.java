// Stand-in for Minecraft's RandomSpreadStructurePlacement: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;

/** One candidate chunk per spacing-by-spacing cell, placed at random at least separation chunks from the cell's far edge. */
public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
        super(salt);
        this.spacing = spacing;
        this.separation = separation;
    }

    public ChunkPos m_227008_(long seed, int chunkX, int chunkZ) {
        int cellX = Math.floorDiv(chunkX, spacing);
        int cellZ = Math.floorDiv(chunkZ, spacing);
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.m_190058_(seed, cellX, cellZ, salt);
        int range = spacing - separation;
        return new ChunkPos(cellX * spacing + random.nextInt(range), cellZ * spacing + random.nextInt(range));
    }
}
