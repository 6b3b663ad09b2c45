// Stand-in for Minecraft's LevelChunk: only the members this mod calls.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A view of one chunk column of a level. */
public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    public BlockState m_8055_(BlockPos pos) { return level.m_8055_(pos); }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return level.blockEntitiesIn(f_187604_); }
}
