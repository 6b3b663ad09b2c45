// Stand-in for Minecraft's StructureTemplate: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** A box of blocks by offset from its corner (placed unrotated). */
public class StructureTemplate {
    private final Vec3i size;
    private final Map<BlockPos, BlockState> blocks;

    public StructureTemplate(Vec3i size, Map<BlockPos, BlockState> blocks) {
        this.size = size;
        this.blocks = blocks;
    }

    public Vec3i m_163801_() { return size; }

    /**
     * Unlike the game, this ignores the pivot, the random source and the settings' rotation and
     * mirror, and processors here can only drop blocks.
     */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos origin, BlockPos pivot, StructurePlaceSettings settings,
                             RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockState state = entry.getValue();
            if (settings.processors.stream().allMatch(p -> p.keeps(state))) {
                level.m_7731_(origin.m_121955_(entry.getKey()), state, flags);
            }
        }
        return true;
    }

    /**
     * The settings are ignored, while the game applies their rotation.
     */
    public BoundingBox m_74633_(StructurePlaceSettings settings, BlockPos origin) {
        return new BoundingBox(origin.getX(), origin.getY(), origin.getZ(),
                origin.getX() + size.getX() - 1, origin.getY() + size.getY() - 1, origin.getZ() + size.getZ() - 1);
    }
}
