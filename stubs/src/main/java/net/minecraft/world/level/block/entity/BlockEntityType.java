// Stand-in for Minecraft's BlockEntityType: only the members this mod calls.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    /** CHEST */
    public static final BlockEntityType<ChestBlockEntity> f_58918_ = new BlockEntityType<>(ChestBlockEntity::new, Set.of(Blocks.f_50087_));

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    /**
     * Takes no data-fixer type, unlike the game's constructor, which also takes one.
     */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }


    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T m_155267_(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            return new Builder<>(factory, Set.of(blocks));
        }

        /** build: the data-fixer type argument is not used here (the mod passes null). */
        public BlockEntityType<T> m_58966_(Object dataFixerType) { return new BlockEntityType<>(factory, validBlocks); }
    }
}
