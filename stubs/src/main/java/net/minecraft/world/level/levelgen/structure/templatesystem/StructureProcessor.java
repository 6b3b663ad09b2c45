// Stand-in for Minecraft's StructureProcessor: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.state.BlockState;

public abstract class StructureProcessor {
    /** Whether the block survives this processor when a template is placed. */
    protected abstract boolean keeps(BlockState state);
}
