/*
 * Defines a block with the same property chain as BarrierBlock, including PushReaction.BLOCK, and
 * the same m_5880_ and m_7899_ results. It adds three overrides, m_7420_, m_7753_ and m_7923_,
 * which answer true, 0 and false for every state, level and position.
 */
package com.caldanor.jujutsukaisenzone.block;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

public class DomainBlock extends Block {

    public DomainBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(-1.0f, 0.5f)
                .m_60955_()
                .m_60922_((state, level, pos, ent) -> false)
                .m_278166_(PushReaction.BLOCK));
    }

    /**
     * JJKZSkyblock returns the same three constants from these methods, so the two blocks answer
     * alike on these queries.
     */
    @Override
    public boolean m_7420_(BlockState pState, net.minecraft.world.level.BlockGetter pLevel, net.minecraft.core.BlockPos pPos) {
        return true;
    }

    @Override
    public int m_7753_(BlockState pState, net.minecraft.world.level.BlockGetter pLevel, net.minecraft.core.BlockPos pPos) {
        return 0;
    }

    @Override
    public boolean m_7923_(BlockState pState) {
        return false;
    }

    @Override
    public float m_5880_(BlockState pState, Player pPlayer, net.minecraft.world.level.BlockGetter pLevel, net.minecraft.core.BlockPos pPos) {
        return 0;
    }

    @Override
    public boolean m_7899_(BlockState pState) {
        return false;
    }
}
