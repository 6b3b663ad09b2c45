package com.caldanor.jujutsukaisenzone.block;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

/**
 * The shell of the Tengen Wedge barrier (the shroud). Same property chain as BarrierBlock: it
 * cannot be broken, pushed or spawned on.
 */
public class ShroudBlock extends Block {
    public ShroudBlock() {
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
}
