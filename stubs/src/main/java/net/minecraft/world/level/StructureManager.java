// Stand-in for Minecraft's StructureManager: only the members this mod calls.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;

/** Structures by position. The stand-in world generates none, so no position is inside one. */
public class StructureManager {
    public Map<Structure, LongSet> m_220522_(BlockPos pos) { return Map.of(); }
}
