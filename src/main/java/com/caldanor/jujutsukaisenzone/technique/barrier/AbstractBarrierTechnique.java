/*
 * Builds the one-block-thick hollow sphere of positions that forms a barrier, orders those
 * positions for animated placement, and writes the barrier state into the world. Every state it
 * overwrites, and any block entity data, is recorded in a BarrierInstance so the world can be put
 * back later. BarrierInstance is the mutable per-barrier record that subclasses read and update
 * from tick to tick: progress, batch index, skybox positions, auto-close hold and slow-motion
 * targets. Teardown runs in a fixed order: skybox layer off, barrier blocks cleared, recorded
 * states and block entity data written back, then a final sweep. Subclasses supply the radii,
 * costs, block state, animation type and lifecycle hooks.
 */
package com.caldanor.jujutsukaisenzone.technique.barrier;

import com.caldanor.jujutsukaisenzone.blockentity.JJKZSkyblockEntity;
import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.compat.ShaderedCompat;
import com.caldanor.jujutsukaisenzone.technique.domain.DomainCaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Clearable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Subclasses implement the IBarrierTechnique entry points; the final helpers here do all of the
 * world editing and bookkeeping they share.
 */
public abstract class AbstractBarrierTechnique implements IBarrierTechnique {
    /**
     * Every m_7731_ write in this class passes this same flag value, so placing, clearing,
     * repairing and restoring all update the world in the same way.
     */
    protected static final int BLOCK_UPDATE_FLAGS = 3;
    protected static final double SHELL_THICKNESS_EPSILON = 0.5D;
    protected static final int EXPAND_LAYERS_PER_TICK = 1;
    protected static final int BLOCKS_PER_BATCH = 256;
    protected static final int INSTANT_BLOCKS_PER_BATCH = 640;
    protected static final int ANIMATED_EXPAND_THRESHOLD = 8;

    protected static final int REPAIR_COST_PER_TICK = 2;
    /** Maximum number of blocks restored per repair pass. */
    protected static final int BLOCKS_REPAIR_PER_TICK = 5;
    // ── Shared maintain cost configuration ──────────────────────────────────
    /** Server ticks per second. */
    protected static final double TICKS_PER_SECOND = 20.0D;
    /** Minimum remaining shell fraction for maintenance. */
    protected static final double MIN_MAINTAIN_PERCENT = 0.5D;
    /**
     * Radius for each tier, indexed by tier. getRadius clamps any tier into this array, so the
     * array needs at least one element or getRadius throws.
     */
    protected abstract int[] getRadiusValues();

    protected abstract int getDefaultRadiusTier();

    protected abstract int getMaxActiveBarrierCount();

    protected abstract double getMaintainCostBasePerSecond();

    protected abstract double getMaintainCostPerRadiusPerSecond();

    /**
     * Returns the animation type used to order shell blocks during expansion.
     * BOTTOM_UP: Blocks placed from bottom to top
     * BACK_TO_FRONT: Blocks placed from behind the player to the front (relative to player facing)
     */
    protected abstract ExpansionAnimationType getExpansionAnimationType();

    /**
     * Sort shell blocks according to the animation type for progressive expansion.
     */
    protected List<BlockPos> sortShellBlocksForExpansion(List<BlockPos> shellBlocks, BlockPos center, ServerPlayer player) {
        // CENTER_OUT and INSTANT reach the default branch, which returns an unsorted copy in input
        // order. Every branch builds a new list, so the caller's list is never reordered, and a
        // null type throws NullPointerException in the switch.
        ExpansionAnimationType type = getExpansionAnimationType();

        return switch (type) {
            case BOTTOM_UP -> sortBottomUp(shellBlocks, center);
            case BACK_TO_FRONT -> sortBackToFront(shellBlocks, center, player);
            default -> new ArrayList<>(shellBlocks);
        };
    }

    /**
     * With no player there is no facing to measure, so this overload falls back to bottom-up order
     * whatever the animation type is. With a player it defers to the player overload and so to
     * getExpansionAnimationType.
     */
    protected List<BlockPos> sortShellBlocksForExpansion(List<BlockPos> shellBlocks, BlockPos center, DomainCaster caster) {
        ServerPlayer player = caster.player();
        if (player != null) {
            return sortShellBlocksForExpansion(shellBlocks, center, player);
        }
        return sortBottomUp(shellBlocks, center);
    }

    /**
     * Sorts blocks from bottom to top.
     */
    private List<BlockPos> sortBottomUp(List<BlockPos> shellBlocks, BlockPos center) {
        // Sort by Y ascending, then by distance from center
        List<BlockPos> sorted = new ArrayList<>(shellBlocks);
        // Example with the center at offset 0: a block at Y 3 comes before one at Y 5. At equal Y,
        // offsets (1,1) and (3,4) in the other two coordinates give squared distances 2 and 25, so
        // the first one is placed earlier.
        sorted.sort((a, b) -> {
            int yCompare = Integer.compare(a.m_123342_(), b.m_123342_());
            if (yCompare != 0) return yCompare;
            
            // Secondary: closer to center first
            int distA = (a.m_123341_() - center.m_123341_()) * (a.m_123341_() - center.m_123341_()) + 
                       (a.m_123343_() - center.m_123343_()) * (a.m_123343_() - center.m_123343_());
            int distB = (b.m_123341_() - center.m_123341_()) * (b.m_123341_() - center.m_123341_()) + 
                       (b.m_123343_() - center.m_123343_()) * (b.m_123343_() - center.m_123343_());
            return Integer.compare(distA, distB);
        });
        
        return sorted;
    }

    /**
     * Sorts blocks from back to front relative to player's facing direction.
     * The blocks furthest behind the player are placed first.
     */
    private List<BlockPos> sortBackToFront(List<BlockPos> shellBlocks, BlockPos center, ServerPlayer player) {
        // Calculate player's facing direction (where they're looking)
        float yaw = player.m_146908_();
        // Converts yaw in degrees to a unit direction in the two horizontal coordinates. Yaw 0
        // gives (0, 1) and a back vector of (0, -1); yaw 90 gives (-1, about 0) and a back vector
        // of (1, about 0).
        double dirX = -Math.sin(Math.toRadians(yaw));
        double dirZ = Math.cos(Math.toRadians(yaw));
        
        // "Back to front" means we start from behind the player (opposite of facing direction)
        double backX = -dirX;
        double backZ = -dirZ;
        
        // Get player's position for reference
        double playerX = player.m_20185_();
        double playerZ = player.m_20189_();
        
        List<BlockPos> sorted = new ArrayList<>(shellBlocks);
        sorted.sort((a, b) -> {
            // Project each block onto the "back" direction from the player
            // Higher projection = more "back" (behind the player)
            double projA = (a.m_123341_() + 0.5D - playerX) * backX + (a.m_123343_() + 0.5D - playerZ) * backZ;
            double projB = (b.m_123341_() + 0.5D - playerX) * backX + (b.m_123343_() + 0.5D - playerZ) * backZ;
            
            // Sort by projection descending (furthest behind the player first)
            int cmp = Double.compare(projB, projA);
            if (cmp != 0) return cmp;
            
            // Secondary sort by Y (bottom first) for consistent vertical order
            return Integer.compare(a.m_123342_(), b.m_123342_());
        });
        
        return sorted;
    }

    @Override
    public abstract boolean canCast(ServerPlayer player);

    protected abstract int calculateExpansionCost(int radius);

    /**
     * The block of this state (via m_60734_) is the single test used to tell barrier positions
     * apart: remaining percent, teardown, repair and originalStateForRestore all compare against
     * it.
     */
    protected abstract BlockState getBarrierBlockState();

    protected abstract double getMaintainCostReduction(ServerPlayer player);

    /**
     * The three lifecycle hooks do nothing by default; subclasses override the ones they need.
     */
    protected void onBarrierCreated(ServerPlayer player, BarrierInstance instance) {
    }

    protected void onBarrierCollapsed(ServerPlayer player, BarrierInstance instance) {
    }

    protected void onBarrierClosed(ServerPlayer player, BarrierInstance instance) {
    }

    /**
     * Forwards to the player overload only when the caster has a player, so a caster without one
     * gets no close callback at all.
     */
    protected void onBarrierClosed(DomainCaster caster, BarrierInstance instance) {
        ServerPlayer player = caster.player();
        if (player != null) {
            onBarrierClosed(player, instance);
        }
    }

    /**
     * Mutable record of one live barrier. shellBlocks and removedBlocks are stored as given, not
     * copied, and every getter hands out the live collection, so changes made by callers land
     * directly in the instance.
     */
    protected static final class BarrierInstance {
        private final ResourceKey<Level> dimension;
        private final List<BlockPos> shellBlocks;
        /**
         * Maps each overwritten position to the state it will be restored to. The first entry for
         * a position is kept, so the oldest recorded state wins.
         */
        private final Map<BlockPos, BlockState> removedBlocks;
        /** The saved data of the block entities recorded in removedBlocks, such as a chest's items. */
        private final Map<BlockPos, CompoundTag> removedBlockEntityData = new HashMap<>();
        private final BlockPos center;
        private final int radius;
        private boolean blockMobSpawn;
        private int lastNotifiedTenPercentStep;
        private int expansionProgress;
        private boolean isExpanding;
        private int pendingBatchIndex;
        private final int expansionCost;
        /** Player foot Y recorded at cast time; -1 when not provided. */
        private final int playerFootY;
        /** Columns already processed during expansion; null until set. */
        private Set<Long> processedColumns;

        /** Block positions replaced with skybox blocks. */
        private List<BlockPos> skyboxBlocks = new ArrayList<>();
        /**
         * Mirrors skyboxBlocks for lookups and duplicate checks. Adding to the list directly skips
         * this set, so use trackSkyboxBlock or setSkyboxBlocks to keep the two in step.
         */
        private Set<BlockPos> skyboxBlockSet = new HashSet<>();
        /** Cached set of shell blocks for O(1) position lookups. */
        @Nullable
        private Set<BlockPos> shellBlockSet;
        /** Custom skybox texture, or null for the default skybox. */
        @Nullable
        private ResourceLocation customSkyboxTexture = null;
        private boolean skyboxOnlyExpand;
        private boolean autoCloseOnComplete;
        private boolean openDomain;
        /** Remaining hold ticks before auto-closing; never negative. */
        private int autoCloseHoldTicksRemaining;

        /** Targets tracked for slow motion during instant expansion. */
        private final Set<UUID> instantSlowMoTargets = new HashSet<>();

        /** If true, discard + restore this barrier after one server tick. */
        private boolean discardAfterTick;
        /** Whether the half-progress notification for instant expansion was sent. */
        private boolean instantHalfProgressNotified;

        /**
         * Short form for callers with no foot height; passes -1 as playerFootY.
         */
        public BarrierInstance(
                ResourceKey<Level> dimension,
                List<BlockPos> shellBlocks,
                Map<BlockPos, BlockState> removedBlocks,
                BlockPos center,
                int radius,
                boolean blockMobSpawn,
                int lastNotifiedTenPercentStep,
                int expansionProgress,
                boolean isExpanding,
                int pendingBatchIndex,
                int expansionCost
        ) {
            this(dimension, shellBlocks, removedBlocks, center, radius, blockMobSpawn, lastNotifiedTenPercentStep,
                    expansionProgress, isExpanding, pendingBatchIndex, expansionCost, -1);
        }

        /**
         * Fields not in the parameter list keep their defaults: the flags false, the counters 0,
         * the texture null, and the skybox collections empty.
         */
        public BarrierInstance(
                ResourceKey<Level> dimension,
                List<BlockPos> shellBlocks,
                Map<BlockPos, BlockState> removedBlocks,
                BlockPos center,
                int radius,
                boolean blockMobSpawn,
                int lastNotifiedTenPercentStep,
                int expansionProgress,
                boolean isExpanding,
                int pendingBatchIndex,
                int expansionCost,
                int playerFootY
        ) {
            this.dimension = dimension;
            this.shellBlocks = shellBlocks;
            this.removedBlocks = removedBlocks;
            this.center = center;
            this.radius = radius;
            this.blockMobSpawn = blockMobSpawn;
            this.lastNotifiedTenPercentStep = lastNotifiedTenPercentStep;
            this.expansionProgress = expansionProgress;
            this.isExpanding = isExpanding;
            this.pendingBatchIndex = pendingBatchIndex;
            this.expansionCost = expansionCost;
            this.playerFootY = playerFootY;
            this.processedColumns = null;
        }

        public ResourceKey<Level> getDimension() {
            return dimension;
        }

        public List<BlockPos> getShellBlocks() {
            return shellBlocks;
        }

        public Map<BlockPos, BlockState> getRemovedBlocks() {
            return removedBlocks;
        }

        public Map<BlockPos, CompoundTag> getRemovedBlockEntityData() {
            return removedBlockEntityData;
        }

        public BlockPos getCenter() {
            return center;
        }

        public int getRadius() {
            return radius;
        }

        public boolean isBlockMobSpawn() {
            return blockMobSpawn;
        }

        public int getLastNotifiedTenPercentStep() {
            return lastNotifiedTenPercentStep;
        }

        public int getExpansionProgress() {
            return expansionProgress;
        }

        public boolean isExpanding() {
            return isExpanding;
        }

        public int getPendingBatchIndex() {
            return pendingBatchIndex;
        }

        public int getExpansionCost() {
            return expansionCost;
        }

        public int getPlayerFootY() {
            return playerFootY;
        }

        /**
         * May return null until setProcessedColumns has been called.
         */
        public Set<Long> getProcessedColumns() {
            return processedColumns;
        }

        public List<BlockPos> getSkyboxBlocks() {
            return skyboxBlocks;
        }

        public Set<BlockPos> getSkyboxBlockSet() {
            return skyboxBlockSet;
        }

        /** Returns a cached HashSet of shell blocks for fast position lookups. */
        public Set<BlockPos> getOrCreateShellBlockSet() {
            // A one-time cost that turns later contains checks on the shell into hash lookups
            // instead of list scans.
            if (shellBlockSet == null) {
                shellBlockSet = new HashSet<>(shellBlocks);
            }
            return shellBlockSet;
        }

        @Nullable
        public ResourceLocation getCustomSkyboxTexture() {
            return customSkyboxTexture;
        }

        public boolean isSkyboxOnlyExpand() {
            return skyboxOnlyExpand;
        }

        public boolean isAutoCloseOnComplete() {
            return autoCloseOnComplete;
        }

        public boolean isOpenDomain() {
            return openDomain;
        }

        public boolean isDiscardAfterTick() {
            return discardAfterTick;
        }

        public int getAutoCloseHoldTicksRemaining() {
            return autoCloseHoldTicksRemaining;
        }

        public Set<UUID> getInstantSlowMoTargets() {
            return instantSlowMoTargets;
        }

        public boolean isInstantHalfProgressNotified() {
            return instantHalfProgressNotified;
        }

        public void setInstantHalfProgressNotified(boolean instantHalfProgressNotified) {
            this.instantHalfProgressNotified = instantHalfProgressNotified;
        }

        public void setBlockMobSpawn(boolean blockMobSpawn) {
            this.blockMobSpawn = blockMobSpawn;
        }

        public void setLastNotifiedTenPercentStep(int lastNotifiedTenPercentStep) {
            this.lastNotifiedTenPercentStep = lastNotifiedTenPercentStep;
        }

        public void setExpansionProgress(int expansionProgress) {
            this.expansionProgress = expansionProgress;
        }

        public void setExpanding(boolean expanding) {
            isExpanding = expanding;
        }

        public void setPendingBatchIndex(int pendingBatchIndex) {
            this.pendingBatchIndex = pendingBatchIndex;
        }

        public void setProcessedColumns(Set<Long> processedColumns) {
            this.processedColumns = processedColumns;
        }

        public void setSkyboxBlocks(List<BlockPos> skyboxBlocks) {
            // A null list becomes an empty one. The set is rebuilt from the list, so duplicates
            // already in the list stay there while the set holds each position once.
            this.skyboxBlocks = skyboxBlocks != null ? skyboxBlocks : new ArrayList<>();
            this.skyboxBlockSet = new HashSet<>(this.skyboxBlocks);
        }

        public void setCustomSkyboxTexture(@Nullable ResourceLocation customSkyboxTexture) {
            this.customSkyboxTexture = customSkyboxTexture;
        }

        public void setSkyboxOnlyExpand(boolean skyboxOnlyExpand) {
            this.skyboxOnlyExpand = skyboxOnlyExpand;
        }

        public void setAutoCloseOnComplete(boolean autoCloseOnComplete) {
            this.autoCloseOnComplete = autoCloseOnComplete;
        }

        public void setOpenDomain(boolean openDomain) {
            this.openDomain = openDomain;
        }

        public void setDiscardAfterTick(boolean discardAfterTick) {
            this.discardAfterTick = discardAfterTick;
        }

        public void setAutoCloseHoldTicksRemaining(int autoCloseHoldTicksRemaining) {
            // Clamps below zero, so a call with -5 stores 0.
            this.autoCloseHoldTicksRemaining = Math.max(0, autoCloseHoldTicksRemaining);
        }

        public void trackInstantSlowMoTarget(UUID uuid) {
            // Null ids are ignored, and a repeated id is kept only once.
            if (uuid != null) instantSlowMoTargets.add(uuid);
        }

        public void clearInstantSlowMoTargets() {
            instantSlowMoTargets.clear();
        }

        public void trackSkyboxBlock(BlockPos pos) {
            // Keys are stored as the m_7949_ result, so a mutable cursor passed in by a caller
            // cannot change the stored position later.
            BlockPos immutable = pos.m_7949_();
            // The list grows only when the set accepts the position, so it keeps first-insertion
            // order with no duplicates.
            if (skyboxBlockSet.add(immutable)) {
                skyboxBlocks.add(immutable);
            }
        }
    }

    /**
     * Scans a cube of side 2r+1 and keeps the offsets in the isOnShell band. For radius 2 the band
     * is 1 to 4, which yields 6 + 12 + 8 + 6 = 32 positions; the center (0) and (2,1,0) (5) are
     * left out.
     */
    protected final List<BlockPos> buildHollowSpherePositions(BlockPos center, int radius) {
        List<BlockPos> shellBlocks = new ArrayList<>();
        int r2 = radius * radius;

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    int d2 = x * x + y * y + z * z;
                    if (isOnShell(d2, r2)) {
                        shellBlocks.add(new BlockPos(
                                center.m_123341_() + x,
                                center.m_123342_() + y,
                                center.m_123343_() + z
                        ));
                    }
                }
            }
        }

        return shellBlocks;
    }

    /**
     * For an integer radius, the square root of its square is exact, so outerRadius equals the
     * radius and the band runs from (r-1)² to r². Radius 5 keeps 16 to 25, and radius 0 keeps
     * nothing because 1 ≤ d ≤ 0 cannot hold.
     */
    protected final boolean isOnShell(int distanceSquared, int radiusSquared) {
        int outerRadius = (int) Math.ceil(Math.sqrt(radiusSquared));
        int innerRadius = outerRadius - 1;

        int outerRadiusSquared = outerRadius * outerRadius;
        int innerRadiusSquared = innerRadius * innerRadius;

        return distanceSquared <= outerRadiusSquared && distanceSquared >= innerRadiusSquared;
    }

    /**
     * A different dimension is always outside. Distance is measured from the center block's
     * midpoint and must be strictly below the integer radius. With radius 5, dx 4.9 gives 24.01
     * and counts as inside, while dx 5.0 gives exactly 25 and does not.
     */
    protected final boolean isPlayerInsideBarrier(ServerPlayer player, BarrierInstance instance) {
        if (!instance.getDimension().equals(player.m_284548_().m_46472_())) {
            return false;
        }

        double centerX = instance.getCenter().m_123341_() + 0.5D;
        double centerY = instance.getCenter().m_123342_() + 0.5D;
        double centerZ = instance.getCenter().m_123343_() + 0.5D;

        double dx = player.m_20185_() - centerX;
        double dy = player.m_20186_() - centerY;
        double dz = player.m_20189_() - centerZ;
        double distanceSquared = dx * dx + dy * dy + dz * dz;
        double radiusSquared = instance.getRadius() * instance.getRadius();

        return distanceSquared < radiusSquared;
    }

    /**
     * Fraction of shell positions whose current block matches the barrier block. An empty shell
     * returns 0 instead of dividing by zero; for example, 24 intact of 32 gives 0.75.
     */
    protected final double calculateRemainingPercent(ServerLevel level, BarrierInstance instance) {
        int total = instance.getShellBlocks().size();
        if (total <= 0) {
            return 0.0D;
        }

        int remaining = 0;
        for (BlockPos pos : instance.getShellBlocks()) {
            if (level.m_8055_(pos).m_60713_(getBarrierBlockState().m_60734_())) {
                remaining++;
            }
        }

        return remaining / (double) total;
    }

    /**
     * Touches only d² below (r-1)², which is exactly where the shell band starts, so the interior
     * pass and the shell pass never overlap. For radius 2 only the center itself is cleared.
     */
    protected final void clearSphereInterior(ServerLevel level, BlockPos center, int radius, BarrierInstance instance) {
        int radiusSquared = radius * radius;
        int outerRadius = (int) Math.ceil(Math.sqrt(radiusSquared));
        int innerRadius = outerRadius - 1;
        int innerRadiusSquared = innerRadius * innerRadius;
        // One cursor is reused for the whole scan, which is why rememberRemovedBlock stores its
        // m_7949_ copy rather than the cursor.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    int distanceSquared = x * x + y * y + z * z;
                    if (distanceSquared < innerRadiusSquared) {
                        cursor.m_122178_(
                                center.m_123341_() + x,
                                center.m_123342_() + y,
                                center.m_123343_() + z
                        );

                        // Positions that pass the m_60795_ check are neither recorded nor
                        // rewritten, so they add nothing to removedBlocks.
                        if (!level.m_8055_(cursor).m_60795_()) {
                            rememberRemovedBlock(level, cursor, instance);
                            level.m_7731_(cursor, Blocks.f_50016_.m_49966_(), BLOCK_UPDATE_FLAGS);
                        }
                    }
                }
            }
        }
    }

    /**
     * putIfAbsent keeps the first state seen for a position. Block entity data is saved only on
     * that first record, so a second visit cannot replace the saved data with the entity this
     * method already emptied.
     */
    protected final void rememberRemovedBlock(ServerLevel level, BlockPos.MutableBlockPos mutablePos, BarrierInstance instance) {
        BlockPos immutablePos = mutablePos.m_7949_();
        if (instance.getRemovedBlocks().putIfAbsent(immutablePos, originalStateForRestore(level.m_8055_(immutablePos))) == null) {
            keepBlockEntityData(level, immutablePos, instance.getRemovedBlockEntityData());
        }
    }

    /**
     * Same first-record rule as rememberRemovedBlock, for callers that already hold an immutable
     * position.
     */
    protected final void rememberRemovedBlockForPos(ServerLevel level, BlockPos pos, BarrierInstance instance) {
        if (instance.getRemovedBlocks().putIfAbsent(pos.m_7949_(), originalStateForRestore(level.m_8055_(pos))) == null) {
            keepBlockEntityData(level, pos, instance.getRemovedBlockEntityData());
        }
    }

    /**
     * Saves the data of the block entity at pos, such as a chest's items or a sign's text, for the
     * restore to load back, and empties it, so the overwrite that follows spills nothing: a chest
     * drops its contents when it is removed.
     */
    public static void keepBlockEntityData(Level level, BlockPos pos, Map<BlockPos, CompoundTag> blockEntityData) {
        // Uses put, so saving again for the same position replaces the old data; the remember
        // methods call this only on a first record.
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity != null) {
            blockEntityData.put(pos.m_7949_(), blockEntity.m_187482_());
            Clearable.m_18908_(blockEntity);
        }
    }

    /**
     * Barrier and skybox states map to the Blocks.f_50016_ default, so a restore never brings back
     * barrier or skybox blocks, even when the position held one from an earlier barrier.
     */
    private BlockState originalStateForRestore(BlockState existing) {
        if (existing.m_60713_(getBarrierBlockState().m_60734_()) || ShaderedCompat.isSkyboxBlock(existing)) {
            return Blocks.f_50016_.m_49966_();
        }
        return existing;
    }

    /**
     * All states are written before any data is loaded, because the data can only go into the
     * block entity that the state write recreates. Data for a position that has no block entity
     * after the write is dropped.
     */
    protected final void restoreRemovedBlocks(ServerLevel level, BarrierInstance instance) {
        for (Map.Entry<BlockPos, BlockState> entry : instance.getRemovedBlocks().entrySet()) {
            level.m_7731_(entry.getKey(), entry.getValue(), BLOCK_UPDATE_FLAGS);
        }
        // The restored blocks have their block entities again, empty; each gets the data it held.
        instance.getRemovedBlockEntityData().forEach((pos, data) -> {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity != null) {
                blockEntity.m_142466_(data);
            }
        });
    }

    /**
     * Walks down from playerY-1 to the level's m_141937_ bound, and the first position failing
     * m_60795_ sets the result to playerY minus that block's top. With playerY 70 and a hit at 64
     * the result is 70 - 65 = 5; a hit at 69 gives 0; no hit at all gives Double.MAX_VALUE.
     */
    protected final double getDistanceToFootBlockFromPos(ServerLevel level, int x, int playerY, int z) {
        int minY = level.m_141937_();
        int startY = playerY - 1;

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = startY; y >= minY; y--) {
            cursor.m_122178_(x, y, z);
            if (!level.m_8055_(cursor).m_60795_()) {
                double footBlockTopY = y + 1.0D;
                return playerY - footBlockTopY;
            }
        }

        return Double.MAX_VALUE;
    }

    protected final double getDistanceToFootBlockFromCenter(ServerLevel level, BlockPos center) {
        return getDistanceToFootBlockFromPos(level, center.m_123341_(), center.m_123342_(), center.m_123343_());
    }

    protected final void placeAllBarrierBlocks(ServerLevel level, List<BlockPos> shellBlocks,
                                               BarrierInstance instance, BlockPos center, int radius) {
        double distanceToFootBlock = getDistanceToFootBlockFromCenter(level, center);

        // The interior is cleared only when the gap below the center is at least the radius. With
        // radius 8, a gap of 9 clears it and a gap of 5 leaves it untouched; a column with nothing
        // below always clears.
        if (distanceToFootBlock >= radius) {
            clearSphereInterior(level, center, radius, instance);
        }

        // The original is recorded, with its block entity data saved and emptied, before any
        // write, so the state captured is the one that was really there. Every shell position ends
        // up holding the barrier state.
        for (BlockPos pos : shellBlocks) {
            if (!level.m_8055_(pos).m_60795_()) {
                rememberRemovedBlockForPos(level, pos, instance);
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), BLOCK_UPDATE_FLAGS);
            }
            level.m_7731_(pos, getBarrierBlockState(), BLOCK_UPDATE_FLAGS);
        }
    }

    /**
     * The close hook runs while the barrier is still in the world. The level comes from the server
     * by dimension and may be null, which restoreBarrierWorld tolerates.
     */
    protected final void clearBarrierInstance(ServerPlayer player, BarrierInstance instance) {
        onBarrierClosed(player, instance);
        restoreBarrierWorld(player.f_8924_.m_129880_(instance.getDimension()), instance);
    }

    protected final void clearBarrierInstance(DomainCaster caster, BarrierInstance instance) {
        onBarrierClosed(caster, instance);
        restoreBarrierWorld(caster.level(), instance);
    }

    /**
     * With no level, nothing is changed and the instance keeps all of its records.
     */
    protected final void restoreBarrierWorld(@Nullable ServerLevel level, BarrierInstance instance) {
        if (level == null) {
            return;
        }

        // Remove the skybox layer before clearing the barrier
        ShaderedCompat.removeSkyboxLayer(level, instance.getSkyboxBlocks(), instance.getRemovedBlocks());

        // Only positions still holding the barrier block are cleared here; shell positions that
        // now hold anything else are left alone.
        for (BlockPos pos : instance.getShellBlocks()) {
            if (level.m_8055_(pos).m_60713_(getBarrierBlockState().m_60734_())) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), BLOCK_UPDATE_FLAGS);
            }
        }

        // Runs after the clearing pass so that recorded originals at shell positions overwrite the
        // cleared state rather than being overwritten by it.
        restoreRemovedBlocks(level, instance);

        // Remove the skybox layer again after restoring the removed blocks
        ShaderedCompat.removeSkyboxLayer(level, instance.getSkyboxBlocks(), null);
        // Fallback: sweep for any remaining skybox/barrier blocks within shell bounds
        for (BlockPos pos : instance.getShellBlocks()) {
            // Any barrier or skybox block still left inside the shell bounds after the restore is
            // replaced with the Blocks.f_50016_ default.
            BlockState state = level.m_8055_(pos);
            if (state.m_60713_(getBarrierBlockState().m_60734_()) || ShaderedCompat.isSkyboxBlock(state)) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), BLOCK_UPDATE_FLAGS);
            }
        }
    }

    /**
     * Shares a single budget of BLOCKS_REPAIR_PER_TICK across both passes, shell first in list
     * order, and returns the number written. With 3 shell gaps, 3 are fixed and at most 2 skybox
     * positions follow.
     */
    protected final int repairBarrierAndSkybox(ServerLevel level, BarrierInstance instance) {
        int repaired = 0;

        // Repair barrier blocks first
        for (BlockPos pos : instance.getShellBlocks()) {
            if (repaired >= BLOCKS_REPAIR_PER_TICK) {
                break;
            }

            if (!level.m_8055_(pos).m_60713_(getBarrierBlockState().m_60734_())) {
                // Any shell position not holding the barrier block is rewritten, whatever it holds
                // now. The state it replaces is not added to removedBlocks.
                level.m_7731_(pos, getBarrierBlockState(), BLOCK_UPDATE_FLAGS);
                repaired++;
            }
        }

        // Repair skybox blocks if there's remaining capacity and a texture to restore
        if (repaired < BLOCKS_REPAIR_PER_TICK && !instance.getSkyboxBlocks().isEmpty()) {
            ResourceLocation customTexture = instance.getCustomSkyboxTexture();
            if (customTexture != null) {
                // Re-apply the custom skybox texture to any missing skybox blocks
                Block jjkzSkyblock = ForgeRegistries.BLOCKS.getValue(
                    new ResourceLocation("jujutsukaisenzone", "jjkz_skyblock"));
                // If the registry has no block under that id, the skybox pass is skipped and only
                // shell repairs count.
                if (jjkzSkyblock != null) {
                    for (BlockPos pos : instance.getSkyboxBlocks()) {
                        if (repaired >= BLOCKS_REPAIR_PER_TICK) break;
                        BlockState current = level.m_8055_(pos);
                        // Positions that already hold a skybox block or the barrier block are left
                        // as they are and use none of the budget.
                        if (!ShaderedCompat.isSkyboxBlock(current) && !current.m_60713_(getBarrierBlockState().m_60734_())) {
                            level.m_7731_(pos, jjkzSkyblock.m_49966_(), BLOCK_UPDATE_FLAGS);
                            BlockEntity be = level.m_7702_(pos);
                            // The texture is applied only when the new block entity is a
                            // JJKZSkyblockEntity; the repair counts either way.
                            if (be instanceof JJKZSkyblockEntity jjkzBe) {
                                jjkzBe.setTextureFolder(customTexture);
                            }
                            repaired++;
                        }
                    }
                }
            }
        }

        return repaired;
    }

    public final boolean isInBattleMode(ServerPlayer player) {
        // Both conditions must hold: m_6084_ on the player and EpicFightCompat reporting battle
        // mode.
        return player.m_6084_() && EpicFightCompat.isBattleMode(player);
    }

    protected final int getRadius(int tier) {
        int[] radiusValues = getRadiusValues();
        // Out-of-range tiers are clamped to the nearest end. With values {8, 16, 24}, tier -1
        // gives 8 and tier 5 gives 24; an empty array still indexes 0 and throws.
        int safeTier = Math.max(0, Math.min(tier, radiusValues.length - 1));
        return radiusValues[safeTier];
    }
}
