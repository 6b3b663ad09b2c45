// Stand-in for Minecraft's ChunkGenerator: only the members this mod calls.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** The flat world's generator: it generates no structures; the search finds the starts placed in the level. */
public class ChunkGenerator {
    /** The nearest start of one of the structures within the radius (in chunks), at its start chunk's middle. */
    @Nullable
    public Pair<BlockPos, Holder<Structure>> m_223037_(ServerLevel level, HolderSet<Structure> structures, BlockPos origin,
                                                       int searchRadius, boolean skipKnownStructures) {
        ChunkPos from = new ChunkPos(origin);
        Pair<BlockPos, Holder<Structure>> nearest = null;
        double best = Double.MAX_VALUE;
        for (Map.Entry<Long, Map<Structure, StructureStart>> entry : level.m_215010_().starts().entrySet()) {
            ChunkPos chunk = new ChunkPos(entry.getKey());
            if (Math.max(Math.abs(chunk.f_45578_ - from.f_45578_), Math.abs(chunk.f_45579_ - from.f_45579_)) > searchRadius) continue;
            BlockPos middle = new BlockPos(chunk.m_45604_() + 8, 0, chunk.m_45605_() + 8);
            for (Holder<Structure> holder : structures) {
                if (entry.getValue().containsKey(holder.m_203334_()) && middle.m_123331_(origin) < best) {
                    best = middle.m_123331_(origin);
                    nearest = Pair.of(middle, holder);
                }
            }
        }
        return nearest;
    }
}
