// Stand-in for Minecraft's LevelChunk: only the members this mod calls.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** A view of one chunk column of a level: its blocks, block entities and structure starts. */
public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    public BlockState m_8055_(BlockPos pos) { return level.m_8055_(pos); }

    /** The structure's start in this chunk, as the server level's structures hold it. */
    @Override
    public StructureStart m_213652_(Structure structure) {
        return level instanceof ServerLevel server ? server.m_215010_().startAt(f_187604_, structure) : null;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return level.blockEntitiesIn(f_187604_); }
}
