/*
 * Decides which block states count as skyboxes and lays or removes a layer of the mod's
 * jjkz_skyblock. The mod's own jjkz_skyblock always counts as a skybox. Blocks in the shadered
 * namespace also count, except four excluded paths, but only while shadered is loaded. The two
 * place methods write jjkz_skyblock with flag 3 and give each new block entity a texture folder.
 * Before replacing a position, they record its prior state in removedBlocks. removeSkyboxLayer
 * later uses that same map to put the recorded states back, so place and remove should share one
 * map.
 */
package com.caldanor.jujutsukaisenzone.compat;

import com.caldanor.jujutsukaisenzone.blockentity.JJKZSkyblockEntity;
import com.caldanor.jujutsukaisenzone.technique.barrier.AbstractBarrierTechnique;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public final class ShaderedCompat {

    public static final String SHADERED_MODID = "shadered";
    /**
     * A null value means the mod list has not been checked yet. The first isLoaded call stores the
     * result, and later calls reuse it.
     */
    private static Boolean loaded = null;

    private ShaderedCompat() {}

    public static boolean isLoaded() {
        if (loaded == null) {
            loaded = ModList.get().isLoaded(SHADERED_MODID);
        }
        return loaded;
    }

    @SuppressWarnings("null")
    public static boolean isSkyboxBlock(BlockState state) {
        // The mod's own skybox block is checked first, so it counts even when shadered is not
        // loaded.
        if (isCustomSkyboxBlock(state)) return true;
        if (!isLoaded()) return false;
        ResourceLocation blockKey = ForgeRegistries.BLOCKS.getKey(state.getBlock());
        if (blockKey == null) return false;
        if (!blockKey.getNamespace().equals(SHADERED_MODID)) return false;
        String path = blockKey.getPath();
        // Any other shadered block counts as a skybox unless its path is one of these four.
        return !path.equals("darkness_block")
                && !path.equals("sky_emitter")
                && !path.equals("space_compressor")
                && !path.equals("render_tester");
    }

    @SuppressWarnings("null")
    public static boolean isCustomSkyboxBlock(BlockState state) {
        ResourceLocation blockKey = ForgeRegistries.BLOCKS.getKey(state.getBlock());
        if (blockKey == null) return false;
        return blockKey.getNamespace().equals("jujutsukaisenzone")
                && blockKey.getPath().equals("jjkz_skyblock");
    }

    /**
     * Replaces only positions that currently hold domainBlock. It records air as the prior state,
     * so removal turns the floor into air, not back into the domain block. It returns the
     * positions it changed.
     */
    @SuppressWarnings("null")
    public static List<BlockPos> placeCustomSkyboxFloor(
            ServerLevel level,
            List<BlockPos> floorPositions,
            Block domainBlock,
            ResourceLocation textureFolder,
            Map<BlockPos, BlockState> removedBlocks) {
        List<BlockPos> placedPositions = new ArrayList<>();
        Block jjkzSkyblock = ForgeRegistries.BLOCKS.getValue(
                new ResourceLocation("jujutsukaisenzone", "jjkz_skyblock"));
        // When the block lookup gives null, nothing is placed and the empty list is returned.
        if (jjkzSkyblock == null) return placedPositions;
        BlockState customSkyboxState = jjkzSkyblock.defaultBlockState();

        for (BlockPos pos : floorPositions) {
            BlockState existing = level.getBlockState(pos);
            if (!existing.is(domainBlock)) continue;
            // putIfAbsent keeps the first state recorded for a position, so one recorded by an
            // earlier call is not overwritten.
            removedBlocks.putIfAbsent(pos.immutable(), Blocks.AIR.defaultBlockState());
            // Flag 3 both triggers a block update and sends the change to clients.
            level.setBlock(pos, customSkyboxState, 3);
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof JJKZSkyblockEntity jjkzBe) {
                jjkzBe.setTextureFolder(textureFolder);
            }
            placedPositions.add(pos.immutable());
        }
        return placedPositions;
    }

    /**
     * For each shell position, steps one block toward the center and turns that inner block into
     * jjkz_skyblock. Before doing so, it records what was there. It returns the inner positions it
     * changed.
     */
    @SuppressWarnings("null")
    public static List<BlockPos> placeCustomSkyboxLayer(
            ServerLevel level,
            List<BlockPos> shellBlocks,
            BlockPos center,
            int radius,
            ResourceLocation textureFolder,
            @Nullable Map<BlockPos, BlockState> removedBlocks,
            Map<BlockPos, CompoundTag> removedBlockEntityData) {
        List<BlockPos> placedPositions = new ArrayList<>();
        Block jjkzSkyblock = ForgeRegistries.BLOCKS.getValue(
                new ResourceLocation("jujutsukaisenzone", "jjkz_skyblock"));
        if (jjkzSkyblock == null) return placedPositions;
        BlockState customSkyboxState = jjkzSkyblock.defaultBlockState();

        for (BlockPos shellPos : shellBlocks) {
            int dx = shellPos.getX() - center.getX();
            int dy = shellPos.getY() - center.getY();
            int dz = shellPos.getZ() - center.getZ();
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Skips a shell position equal to the center, where there is no direction to step in.
            if (length < 0.001) continue;

            // Step one block inward from the shell, toward the center
            int innerX = shellPos.getX() - (int) Math.round(dx / length);
            int innerY = shellPos.getY() - (int) Math.round(dy / length);
            int innerZ = shellPos.getZ() - (int) Math.round(dz / length);
            // Worked example: with the center at (0,0,0) and the shell at (5,2,0), the length is
            // about 5.385. Then dx/length ≈ 0.928 rounds to 1 and dy/length ≈ 0.371 rounds to 0,
            // so the inner position is (4,2,0).
            BlockPos innerPos = new BlockPos(innerX, innerY, innerZ);
            // An inner position that is itself on the shell is skipped, so the shell is never
            // overwritten. contains scans the whole list on each check.
            if (shellBlocks.contains(innerPos)) continue;

            BlockState existingState = level.getBlockState(innerPos);
            // An inner block that is already a skybox is left alone and not added to the returned
            // list, so overlapping shells do not record it twice.
            if (isSkyboxBlock(existingState)) continue;

            // Air is never recorded. This causes no loss, because removeSkyboxLayer sets air for
            // any position missing from the map. With a null map, nothing is recorded at all.
            if (removedBlocks != null && !existingState.isAir()) {
                ResourceLocation existingKey = ForgeRegistries.BLOCKS.getKey(existingState.getBlock());
                boolean isDomainBlock = existingKey != null
                        && existingKey.getNamespace().equals("jujutsukaisenzone")
                        && existingKey.getPath().equals("domain_block");
                // Ordinary blocks are restored to their own state, with their block entity's data.
                // Domain blocks and skybox blocks restore to air.
                if (!isDomainBlock && !isSkyboxBlock(existingState)) {
                    // putIfAbsent returns null only on the first recording, so the block entity
                    // data is saved once, together with the original state, and is never replaced
                    // by later data.
                    if (removedBlocks.putIfAbsent(innerPos.immutable(), existingState) == null) {
                        AbstractBarrierTechnique.keepBlockEntityData(level, innerPos, removedBlockEntityData);
                    }
                } else {
                    removedBlocks.putIfAbsent(innerPos.immutable(), Blocks.AIR.defaultBlockState());
                }
            }

            level.setBlock(innerPos, customSkyboxState, 3);
            BlockEntity be = level.getBlockEntity(innerPos);
            if (be instanceof JJKZSkyblockEntity jjkzBe) {
                jjkzBe.setTextureFolder(textureFolder);
            }
            placedPositions.add(innerPos);
        }
        return placedPositions;
    }

    /**
     * Visits each position and acts only where a skybox block still stands, so a position changed
     * since placement is left alone. A position with a recorded state gets that state back. Every
     * other position, including every position when the map is null, becomes air.
     */
    public static void removeSkyboxLayer(
            ServerLevel level,
            List<BlockPos> skyboxPositions,
            @Nullable Map<BlockPos, BlockState> removedBlocks) {
        for (BlockPos pos : skyboxPositions) {
            BlockState state = level.getBlockState(pos);
            if (!isSkyboxBlock(state)) continue;
            if (removedBlocks != null && removedBlocks.containsKey(pos)) {
                level.setBlock(pos, removedBlocks.get(pos), 3);
            } else {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }
}
