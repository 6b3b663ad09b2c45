/*
 * Defines a block that carries a JJKZSkyblockEntity, created by m_142194_ for each placed
 * position. Its properties and its m_7420_, m_7753_, m_7923_ and m_5880_ results match
 * DomainBlock's, but it does not override m_7899_.
 */
package com.caldanor.jujutsukaisenzone.block;

import com.caldanor.jujutsukaisenzone.blockentity.JJKZSkyblockEntity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

import org.jetbrains.annotations.Nullable;

public class JJKZSkyblock extends Block implements EntityBlock {
    public JJKZSkyblock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(-1.0f, 0.5f)
                .m_60955_()
                .m_60922_((state, level, pos, ent) -> false)
                .m_278166_(PushReaction.BLOCK));
    }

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

    /**
     * ENTITYBLOCK_ANIMATED tells the game not to draw a baked block model, so what appears comes
     * from a block entity renderer for JJKZSkyblockEntity.
     */
    @Override
    public net.minecraft.world.level.block.RenderShape m_7514_(BlockState pState) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    /**
     * Returning true reports the running effects as handled, so Forge does not spawn its default
     * sprinting particles for entities running on this block.
     */
    @Override
    public boolean addRunningEffects(BlockState state, Level world, net.minecraft.core.BlockPos pos, net.minecraft.world.entity.Entity entity) {
        return true;
    }

    /**
     * Each call builds a new entity whose texture folder and pass start at JJKZSkyblockEntity's
     * defaults until they are loaded or set.
     */
    @Nullable
    @Override
    public BlockEntity m_142194_(net.minecraft.core.BlockPos pPos, BlockState pState) {
        return new JJKZSkyblockEntity(pPos, pState);
    }

    @Override
    public float m_5880_(BlockState pState, Player pPlayer, net.minecraft.world.level.BlockGetter pLevel, net.minecraft.core.BlockPos pPos) {
        return 0;
    }
}
