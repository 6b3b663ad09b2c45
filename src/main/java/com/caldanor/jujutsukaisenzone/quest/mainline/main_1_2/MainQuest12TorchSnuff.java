/*
 * Every 8th player tick, scans a cube around the player's block and destroys any torch block
 * within 6.5 blocks of the player, without drops. The cube is clipped to the village bounds on Y
 * and checked block by block on X and Z. Distance runs from each block's centre to the player's
 * exact position. With no village bounds nothing happens.
 */
package com.caldanor.jujutsukaisenzone.quest.mainline.main_1_2;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Torches (standing and wall, including soul torches) within a small radius around the player
 * inside the village bounds are put out.
 */
public final class MainQuest12TorchSnuff
{
    private MainQuest12TorchSnuff() {}

    private static final double SNUFF_RADIUS = 6.5D;
    private static final int CHECK_INTERVAL = 8;

    /** Does nothing when no village bounds are given. */
    public static void tick(ServerPlayer sp, @Nullable BoundingBox village)
    {
        if (village == null)
            return;
        if (sp.tickCount % CHECK_INTERVAL != 0)
            return;

        ServerLevel level = sp.serverLevel();
        BlockPos center = sp.blockPosition();
        // r = ceil(6.5) = 7, so the 15-wide cube fully contains the sphere.
        int r = Mth.ceil(SNUFF_RADIUS);
        double r2 = SNUFF_RADIUS * SNUFF_RADIUS;
        // Y is clipped to the village up front. X and Z are instead checked per block with
        // isInside below.
        int minY = Math.max(village.minY(), center.getY() - r);
        int maxY = Math.min(village.maxY(), center.getY() + r);

        for (int x = center.getX() - r; x <= center.getX() + r; x++)
        {
            for (int y = minY; y <= maxY; y++)
            {
                for (int z = center.getZ() - r; z <= center.getZ() + r; z++)
                {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!village.isInside(pos))
                        continue;

                    double ddx = x + 0.5D - sp.getX();
                    double ddy = y + 0.5D - sp.getY();
                    double ddz = z + 0.5D - sp.getZ();
                    if (ddx * ddx + ddy * ddy + ddz * ddz > r2)
                        continue;

                    BlockState state = level.getBlockState(pos);
                    if (isTorch(state))
                        level.destroyBlock(pos, false);
                }
            }
        }
    }

    private static boolean isTorch(BlockState state)
    {
        return state.is(Blocks.TORCH)
                || state.is(Blocks.WALL_TORCH)
                || state.is(Blocks.SOUL_TORCH)
                || state.is(Blocks.SOUL_WALL_TORCH);
    }
}
