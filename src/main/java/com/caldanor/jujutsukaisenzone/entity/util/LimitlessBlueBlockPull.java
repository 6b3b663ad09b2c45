/*
 * Turns blocks around a center into tagged falling-block entities, pulls those entities toward the
 * center, and packs them back into real blocks around a point. tryConvertWave samples random
 * positions in a sphere and converts up to maxCount pullable blocks. It records each position in
 * the caller's set so that later waves skip it. pullFlyingBlocks steers only entities that carry
 * TAG_BLUE_PULLED_BLOCK. tryAbsorbIntoBall removes such an entity once it is close to a
 * BallStack's center and places its state into the stack's next free slot.
 */
package com.caldanor.jujutsukaisenzone.entity.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class LimitlessBlueBlockPull {
    public static final String TAG_BLUE_PULLED_BLOCK = "jujutsukaisenzone_blue_pulled_block";

    private LimitlessBlueBlockPull() {
    }

    public static void tryConvertWave(ServerLevel level, Vec3 center, Set<Long> convertedPositions, int maxCount, double blockPullRadius) {
        BlockPos centerPos = BlockPos.m_274446_(center);
        double radius = blockPullRadius;
        // A fixed 192 random samples per call bounds the work. The loop stops early once maxCount
        // blocks are converted, and it converts fewer when samples repeat, fail the level check or
        // hit unpullable blocks.
        int attempts = 192;
        int converted = 0;
        for (int i = 0; i < attempts && converted < maxCount; i++) {
            BlockPos pos = randomPosInSphere(level, centerPos, radius);
            if (!level.m_46749_(pos)) {
                continue;
            }
            // The packed long position identifies the block in convertedPositions across waves.
            long key = pos.m_121878_();
            if (convertedPositions.contains(key)) {
                continue;
            }
            BlockState state = level.m_8055_(pos);
            if (!canPullBlock(state)) {
                continue;
            }
            // If no entity comes back, the position is skipped and is not recorded, so a later
            // wave may try it again.
            FallingBlockEntity flying = FallingBlockEntity.m_201971_(level, pos, state);
            if (flying == null) {
                continue;
            }
            // The entity is centered on the block and its previous-position fields are set to the
            // same point, so it starts without interpolated motion.
            Vec3 spawn = Vec3.m_82512_(pos);
            flying.m_6034_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
            flying.f_19854_ = spawn.f_82479_;
            flying.f_19855_ = spawn.f_82480_;
            flying.f_19856_ = spawn.f_82481_;
            // pullFlyingBlocks and tryAbsorbIntoBall both ignore falling blocks that lack this
            // tag.
            flying.getPersistentData().m_128379_(TAG_BLUE_PULLED_BLOCK, true);
            convertedPositions.add(key);
            converted++;
        }
    }

    public static void pullFlyingBlocks(ServerLevel level, Vec3 center, double radius) {
        // The search area is a box of half-size radius, so its corners lie beyond radius; there
        // the strength bonus in pullBlockToward is zero.
        AABB area = new AABB(center, center).m_82400_(radius);
        for (FallingBlockEntity block : level.m_45976_(FallingBlockEntity.class, area)) {
            if (!block.getPersistentData().m_128471_(TAG_BLUE_PULLED_BLOCK)) {
                continue;
            }
            pullBlockToward(center, radius, block);
        }
    }

    public static boolean tryAbsorbIntoBall(ServerLevel level, FallingBlockEntity block, BallStack ballStack) {
        if (!block.getPersistentData().m_128471_(TAG_BLUE_PULLED_BLOCK)) {
            return false;
        }
        Vec3 center = Vec3.m_82512_(ballStack.origin());
        // An entity is absorbed only when it is within 1.35 of the center of the ball's origin
        // block.
        if (block.m_20182_().m_82554_(center) > 1.35D) {
            return false;
        }
        BlockState state = block.m_31980_();
        if (ballStack.tryPlace(level, state)) {
            block.m_146870_();
            return true;
        }
        // The entity is discarded and true is returned even when no slot accepted it, so once the
        // ball is full, further blocks vanish instead of being placed.
        block.m_146870_();
        return true;
    }

    private static void pullBlockToward(Vec3 center, double radius, FallingBlockEntity block) {
        Vec3 blockCenter = block.m_20182_();
        Vec3 offset = center.m_82546_(blockCenter);
        double distance = offset.m_82553_();
        // This guard keeps the normalization below away from a near-zero offset.
        if (distance < 0.0001D) {
            return;
        }
        // The pull is 0.72 plus 0.015 per block of depth inside the radius. For example, radius 10
        // and distance 4 give 0.72+6*0.015=0.81.
        double strength = 0.72D + Math.max(0.0D, radius - distance) * 0.015D;
        Vec3 pull = offset.m_82541_().m_82490_(strength);
        // 45% of the old velocity is kept and the pull is added, so earlier momentum decays with
        // every call.
        block.m_20256_(block.m_20184_().m_82490_(0.45D).m_82549_(pull));
    }

    /**
     * Rejects air, any state that holds a fluid, and two specific blocks compared by identity.
     */
    public static boolean canPullBlock(BlockState state) {
        if (state.m_60795_() || !state.m_60819_().m_76178_()) {
            return false;
        }
        return state.m_60734_() != Blocks.f_50752_ && state.m_60734_() != Blocks.f_50080_;
    }

    /**
     * Samples a point uniformly inside a ball. theta is a uniform azimuth, acos(2v-1) spreads the
     * polar angle evenly over the sphere's surface, and the cube root of w evens the density over
     * the volume instead of clustering it at the center.
     */
    private static BlockPos randomPosInSphere(ServerLevel level, BlockPos center, double radius) {
        double u = level.f_46441_.m_188500_();
        double v = level.f_46441_.m_188500_();
        double w = level.f_46441_.m_188500_();
        double theta = 2.0D * Math.PI * u;
        double phi = Math.acos(2.0D * v - 1.0D);
        double dist = radius * Math.cbrt(w);
        int dx = Mth.m_14107_(dist * Math.sin(phi) * Math.cos(theta));
        int dy = Mth.m_14107_(dist * Math.sin(phi) * Math.sin(theta));
        int dz = Mth.m_14107_(dist * Math.cos(phi));
        return center.m_7918_(dx, dy, dz);
    }

    /**
     * Placement targets for absorbed blocks. Slots are tried in order of distance from origin, so
     * the ball fills from the inside out.
     */
    public static final class BallStack {
        private final BlockPos origin;
        private final List<BlockPos> slotOffsets;
        private int nextSlotIndex;

        public BallStack(Vec3 center) {
            this.origin = BlockPos.m_274446_(center);
            // Offsets within radius 5 (inclusive) are kept from the 11^3=1331 cube cells.
            this.slotOffsets = buildSphereOffsets(5);
            this.nextSlotIndex = 0;
        }

        public BlockPos origin() {
            return origin;
        }

        public boolean tryPlace(ServerLevel level, BlockState state) {
            while (nextSlotIndex < slotOffsets.size()) {
                // The index advances before the checks, so a slot that is skipped or rejected is
                // never tried again.
                BlockPos target = origin.m_121955_(slotOffsets.get(nextSlotIndex++));
                if (!level.m_46749_(target)) {
                    continue;
                }
                BlockState existing = level.m_8055_(target);
                if (existing.m_60795_()) {
                    level.m_46597_(target, state);
                    return true;
                }
                // An occupied slot is used only if its current state reports it can be replaced
                // and the new state passes its survival check at target.
                if (existing.m_247087_() && state.m_60710_(level, target)) {
                    level.m_46597_(target, state);
                    return true;
                }
            }
            return false;
        }

        private static List<BlockPos> buildSphereOffsets(int maxRadius) {
            List<BlockPos> offsets = new ArrayList<>();
            for (int dx = -maxRadius; dx <= maxRadius; dx++) {
                for (int dy = -maxRadius; dy <= maxRadius; dy++) {
                    for (int dz = -maxRadius; dz <= maxRadius; dz++) {
                        if (dx * dx + dy * dy + dz * dz <= maxRadius * maxRadius) {
                            offsets.add(new BlockPos(dx, dy, dz));
                        }
                    }
                }
            }
            // Offsets are sorted by squared distance from zero. List.sort is stable, so ties keep
            // loop order.
            offsets.sort(Comparator.comparingDouble(pos -> pos.m_123331_(BlockPos.f_121853_)));
            return offsets;
        }
    }
}
