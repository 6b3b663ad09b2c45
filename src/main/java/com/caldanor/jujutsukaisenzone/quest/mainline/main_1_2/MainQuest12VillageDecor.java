/*
 * Loads every chunk the box overlaps to FULL status, then derives dust and skull counts from the
 * box's horizontal area. It then makes random attempts, first for redstone clusters and then for
 * skulls. Each candidate column must pass surfaceAir before anything is placed. Attempts are
 * capped at four times each target, so areas with few valid spots end up with fewer placements.
 */
package com.caldanor.jujutsukaisenzone.quest.mainline.main_1_2;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Loads the village chunks fully, then scatters redstone dust (in small clusters)
 * and randomly rotated skeleton skulls on the surface inside the village boundaries.
 */
public final class MainQuest12VillageDecor
{
    private MainQuest12VillageDecor() {}

    /** Bounds for how many redstone dust and skulls get placed, scaled by the village footprint. */
    private static final int MIN_REDSTONE = 28;
    private static final int MAX_REDSTONE = 90;
    private static final int MIN_SKULLS = 8;
    private static final int MAX_SKULLS = 22;
    private static final int REDSTONE_CLUSTER = 4;
    private static final int ATTEMPT_MULTIPLIER = 4;

    public static void place(ServerLevel level, BoundingBox box)
    {
        int minX = box.minX();
        int maxX = box.maxX();
        int minZ = box.minZ();
        int maxZ = box.maxZ();
        // An inverted box in X or Z returns before any chunk is loaded.
        if (maxX < minX || maxZ < minZ)
            return;

        forceChunks(level, box);
        // For a 100x100 box the footprint is 10000, giving 10000/48 = 208, clamped to 90 dust, and
        // 10000/220 = 45, clamped to 22 skulls. For a 40x40 box (1600) the result is 33 dust and 8
        // skulls.
        int footprint = Math.max(1, (maxX - minX + 1) * (maxZ - minZ + 1));
        int redstoneTarget = Mth.clamp(footprint / 48, MIN_REDSTONE, MAX_REDSTONE);
        int skullTarget = Mth.clamp(footprint / 220, MIN_SKULLS, MAX_SKULLS);
        RandomSource random = level.getRandom();

        int redstonePlaced = 0;
        // The loop ends when the target is met or after target * 4 attempts, for example 360 when
        // the target is 90.
        for (int attempt = 0; attempt < redstoneTarget * ATTEMPT_MULTIPLIER
                && redstonePlaced < redstoneTarget; attempt++)
        {
            int rx = Mth.nextInt(random, minX, maxX);
            int rz = Mth.nextInt(random, minZ, maxZ);
            BlockPos base = surfaceAir(level, rx, rz, box);
            if (base == null)
                continue;
            // Each cluster tries up to 4 spots within plus or minus 1 block of the base column.
            // The same offset can repeat, and tryPlaceRedstone then rejects the already-filled
            // spot. Offsets outside the box are skipped.
            for (int i = 0; i < REDSTONE_CLUSTER && redstonePlaced < redstoneTarget; i++)
            {
                int ox = rx + random.nextInt(3) - 1;
                int oz = rz + random.nextInt(3) - 1;
                if (ox < minX || ox > maxX || oz < minZ || oz > maxZ)
                    continue;
                BlockPos pos = surfaceAir(level, ox, oz, box);
                if (pos != null && tryPlaceRedstone(level, pos))
                    redstonePlaced++;
            }
        }

        int skullsPlaced = 0;
        for (int attempt = 0; attempt < skullTarget * ATTEMPT_MULTIPLIER
                && skullsPlaced < skullTarget; attempt++)
        {
            int sx = Mth.nextInt(random, minX, maxX);
            int sz = Mth.nextInt(random, minZ, maxZ);
            BlockPos pos = surfaceAir(level, sx, sz, box);
            if (pos != null && tryPlaceSkull(level, pos, random))
                skullsPlaced++;
        }
    }

    private static void forceChunks(ServerLevel level, BoundingBox box)
    {
        // Shifting right by 4 turns block coordinates into chunk coordinates, rounding down for
        // negatives as well.
        int minCx = box.minX() >> 4;
        int maxCx = box.maxX() >> 4;
        int minCz = box.minZ() >> 4;
        int maxCz = box.maxZ() >> 4;
        for (int cx = minCx; cx <= maxCx; cx++)
            for (int cz = minCz; cz <= maxCz; cz++)
                level.getChunk(cx, cz, ChunkStatus.FULL, true);
    }

    /** Find the “empty block on top + sturdy, fluid-free floor underneath” point in the column within the box height. */
    @Nullable
    private static BlockPos surfaceAir(ServerLevel level, int px, int pz, BoundingBox box)
    {
        int terrainY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, px, pz);
        // The heightmap gives the first Y above the highest motion-blocking, non-leaf block.
        // Allowing maxY + 1 lets decor sit on top of the box's highest layer.
        if (terrainY < box.minY() || terrainY > box.maxY() + 1)
            return null;
        BlockPos at = new BlockPos(px, terrainY, pz);
        BlockPos ground = at.below();
        if (!level.getBlockState(at).isAir())
            return null;
        BlockState groundState = level.getBlockState(ground);
        // The floor must be solid and sturdy on its upper face. Later, the fluid check rejects
        // water or other fluids in either block.
        if (groundState.isAir() || !groundState.isFaceSturdy(level, ground, Direction.UP))
            return null;
        if (!level.getFluidState(at).isEmpty() || !level.getFluidState(ground).isEmpty())
            return null;
        return at;
    }

    private static boolean tryPlaceRedstone(ServerLevel level, BlockPos pos)
    {
        if (!level.getBlockState(pos).isAir())
            return false;
        BlockState state = Blocks.REDSTONE_WIRE.defaultBlockState();
        if (!state.canSurvive(level, pos))
            return false;
        // Flag 2 sends the change to clients without triggering neighbour updates.
        return level.setBlock(pos, state, 2);
    }

    private static boolean tryPlaceSkull(ServerLevel level, BlockPos pos, RandomSource random)
    {
        if (!level.getBlockState(pos).isAir())
            return false;
        BlockState state = Blocks.SKELETON_SKULL.defaultBlockState()
                .setValue(SkullBlock.ROTATION, random.nextInt(16));
        if (!state.canSurvive(level, pos))
            return false;
        return level.setBlock(pos, state, 2);
    }
}
