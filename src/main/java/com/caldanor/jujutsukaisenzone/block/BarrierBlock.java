/*
 * Defines a block with no block entity. Its properties are built from the values -1.0f and 0.5f, a
 * predicate that always returns false, and PushReaction.BLOCK, which stops pistons from moving it.
 * Its two overrides return the constants 0 and false for every state.
 */
package com.caldanor.jujutsukaisenzone.block;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

public class BarrierBlock extends Block {
    public BarrierBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(-1.0f, 0.5f)
                .m_60955_()
                .m_60922_((state, level, pos, ent) -> false)
                .m_278166_(PushReaction.BLOCK));
    }

    @Override
    public float m_5880_(BlockState state, Player player, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return 0;
    }

    @Override
    public boolean m_7899_(BlockState state) {
        return false;
    }
}
