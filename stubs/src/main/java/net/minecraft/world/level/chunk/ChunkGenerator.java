// Stand-in for Minecraft's ChunkGenerator: only the members this mod calls.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;

/** The flat world's generator: it places no structures, so a structure search finds none. */
public class ChunkGenerator {
    @Nullable
    public Pair<BlockPos, Holder<Structure>> m_223037_(ServerLevel level, HolderSet<Structure> structures, BlockPos origin,
                                                       int searchRadius, boolean skipKnownStructures) {
        return null;
    }
}
