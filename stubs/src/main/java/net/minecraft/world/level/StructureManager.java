// Stand-in for Minecraft's StructureManager: only the members this mod calls.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Structures by position: the starts placed in the level, by their start chunk. */
public class StructureManager {
    private final Map<Long, Map<Structure, StructureStart>> starts = new HashMap<>();

    /** Puts a start of its structure in the chunk (the host's structure line, as generation would). */
    public void addStart(ChunkPos chunk, StructureStart start) {
        starts.computeIfAbsent(chunk.m_45588_(), c -> new LinkedHashMap<>()).put(start.getStructure(), start);
    }

    /** The structure's start in the chunk, or null. */
    public StructureStart startAt(ChunkPos chunk, Structure structure) {
        return starts.getOrDefault(chunk.m_45588_(), Map.of()).get(structure);
    }

    /** Every start chunk with its starts. */
    public Map<Long, Map<Structure, StructureStart>> starts() { return starts; }

    /** The structures whose bounds hold the position, each with the chunks of those starts. */
    public Map<Structure, LongSet> m_220522_(BlockPos pos) {
        Map<Structure, LongSet> found = new HashMap<>();
        starts.forEach((chunk, here) -> here.forEach((structure, start) -> {
            if (start.m_73603_() && start.m_73601_().m_71051_(pos)) found.computeIfAbsent(structure, s -> new LongOpenHashSet()).add((long) chunk);
        }));
        return found;
    }
}
