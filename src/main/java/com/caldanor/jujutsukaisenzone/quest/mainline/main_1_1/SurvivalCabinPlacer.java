package com.caldanor.jujutsukaisenzone.quest.mainline.main_1_1;

import com.mojang.logging.LogUtils;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Places the bundled {@code jjkz_survival_cabin} structure near a position and
 * locates the parts of it that are needed at runtime:
 *
 * <ul>
 *   <li>the bed foot block — a seat on its top face;</li>
 *   <li>the crafting table — a standing spot next to it.</li>
 * </ul>
 *
 * Hollow gaps under the cabin's floor are filled with ground blocks sampled
 * from the terrain before placement.
 */
public final class SurvivalCabinPlacer {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final ResourceLocation TEMPLATE_ID = ResourceLocation.fromNamespaceAndPath(
            "jujutsukaisenzone", "jjkz_survival_cabin");

    /** Search ring distances (blocks) tried around the player when looking for valid ground. */
    private static final int MIN_DISTANCE = 16;
    private static final int MAX_DISTANCE = 48;
    private static final int STEP = 8;
    /**
     * The box from scanBoxAround is 25 wide, 13 tall (4 below to 8 above) and 25 deep.
     */
    private static final int BED_SCAN_RADIUS = 12;
    /**
     * 9/16 of a block, the top face of a bed, so the seat rests on the mattress.
     */
    private static final double BED_SURFACE_Y = 0.5625;
    private static final int MAX_RELIEF = 3;
    private static final int MAX_SUPPORT_DEPTH = 12;

    private SurvivalCabinPlacer() {
    }

    /** Result of a placement: an interior standing spot, the point to look at, and the cabin bounds. */
    public record PlaceResult(BlockPos interior, Vec3 lookCenter, BoundingBox bounds) {
    }

    /**
     * A seat on the top face of a bed foot, with the yaw along the bed's facing.
     */
    public record BedSeat(Vec3 sitPos, float yaw) {
    }

    /** A reachable standing spot in front of a crafting table, with the yaw to face it. */
    public record WorkbenchStand(Vec3 standPos, float yaw) {
    }

    /**
     * Places the cabin somewhere flat-ish near {@code playerPos}. Tries the closest offsets
     * first and accepts the first one whose footprint has no water and a relief of at most
     * {@link #MAX_RELIEF}. If none is, falls back to the candidate with the lowest relief.
     * Gaps under the cabin's floor are filled with the sampled local ground block so the
     * cabin doesn't hang in the air.
     *
     * @return the {@link PlaceResult} or {@code null} if the structure template is missing
     *         or no usable site was found
     */
    @Nullable
    public static PlaceResult placeNear(ServerLevel level, BlockPos playerPos) {
        Optional<StructureTemplate> optTemplate = level.m_215082_().m_230407_(TEMPLATE_ID);
        if (optTemplate.isEmpty()) {
            LOGGER.warn("Missing structure template {}", TEMPLATE_ID);
            return null;
        }
        StructureTemplate template = optTemplate.get();
        Vec3i size = template.m_163801_();

        BlockPos origin = findSurfaceOrigin(level, playerPos, size);
        // Null only when every ring candidate had water or no ground; high relief alone still
        // yields a fallback site.
        if (origin == null) return null;

        // Pre-sample the local ground block under each footprint column *before* placing,
        // so the support fill matches the terrain.
        BlockState[][] fillUnder = sampleFillBlocks(level, origin, size);

        // Rotation and mirror stay NONE so the placed box starts at origin's X/Z and
        // fillUnder[dx][dz] lines up with supportUnderside's columns.
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .m_74379_(Rotation.NONE)
                .m_74377_(Mirror.NONE)
                .m_74392_(false)
                .m_74383_(BlockIgnoreProcessor.f_74046_);
        RandomSource random = level.m_213780_();
        template.m_230328_(level, origin, origin, settings, random, 3);

        BoundingBox bounds = template.m_74633_(settings, origin);
        // The origin Y is the template's lowest layer, so it is used as the floor row to test and
        // fill under.
        supportUnderside(level, bounds, origin.m_123342_(), fillUnder);

        BlockPos center = bounds.m_162394_();
        // Offset by 0.5 to aim at the middle of the centre block.
        Vec3 lookCenter = new Vec3(center.m_123341_() + 0.5, center.m_123342_() + 0.5, center.m_123343_() + 0.5);
        return new PlaceResult(interiorPos(level, bounds), lookCenter, bounds);
    }

    /** First bed-foot seat found in the box (see {@link #bedSeatAt}). */
    @Nullable
    public static BedSeat findBedSeat(ServerLevel level, BoundingBox box) {
        // Max coordinates are inclusive. The first foot found in x, y, z order wins.
        for (int x = box.m_162395_(); x <= box.m_162399_(); x++) {
            for (int y = box.m_162396_(); y <= box.m_162400_(); y++) {
                for (int z = box.m_162398_(); z <= box.m_162401_(); z++) {
                    BedSeat seat = bedSeatAt(level, new BlockPos(x, y, z));
                    if (seat != null) return seat;
                }
            }
        }
        return null;
    }

    /**
     * Finds a bed-foot seat near an arbitrary position by scanning a local box of the
     * surrounding world rather than a known structure {@link BoundingBox}.
     */
    @Nullable
    public static BedSeat findBedSeatNear(ServerLevel level, BlockPos near) {
        return findBedSeat(level, scanBoxAround(near));
    }

    /**
     * The standing spot next to the first crafting table found in the box, preferring the
     * open side closest to {@code preferNear}. Null if the box holds no table or no side is open.
     */
    @Nullable
    public static WorkbenchStand findWorkbenchStand(ServerLevel level, BoundingBox box, @Nullable BlockPos preferNear) {
        BlockPos table = null;
        // The break only leaves the z loop. The table == null tests stop the outer loops right
        // after.
        for (int x = box.m_162395_(); x <= box.m_162399_() && table == null; x++) {
            for (int y = box.m_162396_(); y <= box.m_162400_() && table == null; y++) {
                for (int z = box.m_162398_(); z <= box.m_162401_(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.m_8055_(pos).m_60713_(Blocks.f_50091_)) {
                        table = pos;
                        break;
                    }
                }
            }
        }
        if (table == null) return null;

        BlockPos bestStand = null;
        Direction bestFace = null;
        int bestDist = Integer.MAX_VALUE;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos stand = table.m_121945_(dir);
            if (!canStandAt(level, stand)) continue;
            // Distance is Manhattan in X and Z only; Y is ignored. With no preferNear every side
            // scores 0, so the first open side in iteration order wins.
            int dist = preferNear == null ? 0
                    : Math.abs(stand.m_123341_() - preferNear.m_123341_())
                    + Math.abs(stand.m_123343_() - preferNear.m_123343_());
            if (bestStand == null || dist < bestDist) {
                bestStand = stand;
                // The stand lies on the dir side of the table, so facing the opposite way looks at
                // the table.
                bestFace = dir.m_122424_();
                bestDist = dist;
            }
        }
        if (bestStand == null || bestFace == null) return null;
        // Centred in X and Z but at the block's base Y, so the feet rest on the block below.
        Vec3 standPos = new Vec3(bestStand.m_123341_() + 0.5, bestStand.m_123342_(), bestStand.m_123343_() + 0.5);
        return new WorkbenchStand(standPos, bestFace.m_122435_());
    }

    /**
     * The search centre is also the preferred side, so the open side nearest near is picked.
     */
    @Nullable
    public static WorkbenchStand findWorkbenchStandNear(ServerLevel level, BlockPos near) {
        return findWorkbenchStand(level, scanBoxAround(near), near);
    }

    /** A modest box around a world position, wide/deep enough to catch a cabin's bed or table. */
    private static BoundingBox scanBoxAround(BlockPos near) {
        return new BoundingBox(
                near.m_123341_() - BED_SCAN_RADIUS, near.m_123342_() - 4, near.m_123343_() - BED_SCAN_RADIUS,
                near.m_123341_() + BED_SCAN_RADIUS, near.m_123342_() + 8, near.m_123343_() + BED_SCAN_RADIUS);
    }

    /** Air at the spot with a non-air block beneath it. */
    private static boolean canStandAt(ServerLevel level, BlockPos stand) {
        BlockState here = level.m_8055_(stand);
        BlockState below = level.m_8055_(stand.m_7495_());
        return here.m_60795_() && !below.m_60795_();
    }

    /** A seat on top of a {@link BedPart#FOOT} bed block facing along the bed, or null if not that kind of block. */
    @Nullable
    private static BedSeat bedSeatAt(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Only the foot half matches, so each bed yields one seat, not two.
        if (!(state.m_60734_() instanceof BedBlock) || state.m_61143_(BedBlock.f_49440_) != BedPart.FOOT) return null;
        Direction facing = state.m_61143_(BedBlock.f_54117_);
        Vec3 sitPos = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + BED_SURFACE_Y, pos.m_123343_() + 0.5);
        return new BedSeat(sitPos, facing.m_122435_());
    }

    /**
     * Searches square rings around the player at increasing distances for a footprint origin where:
     * <ul>
     *   <li>the ground levels across the footprint vary by at most {@link #MAX_RELIEF} blocks,
     *       and</li>
     *   <li>no footprint column sits on water.</li>
     * </ul>
     * The origin is placed one block above the lowest ground in the footprint. If nothing
     * qualifies, the candidate with the lowest relief is returned so the build still happens —
     * the support-fill step covers the worst of it.
     */
    @Nullable
    private static BlockPos findSurfaceOrigin(ServerLevel level, BlockPos playerPos, Vec3i size) {
        int px = playerPos.m_123341_();
        int pz = playerPos.m_123343_();

        BlockPos fallback = null;
        int fallbackRelief = Integer.MAX_VALUE;

        // Offsets move the footprint's min corner, not its centre. Rings at 16, 24, 32, 40 and 48
        // blocks are tried, nearest first.
        for (int dist = MIN_DISTANCE; dist <= MAX_DISTANCE; dist += STEP) {
            for (int dx = -dist; dx <= dist; dx += STEP) {
                for (int dz = -dist; dz <= dist; dz += STEP) {
                    // Keeps only the perimeter of each square. For dist 16, dx and dz each take 5
                    // values (-16 to 16 by 8), which gives 16 perimeter points.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != dist) continue;
                    int ox = px + dx;
                    int oz = pz + dz;
                    int relief = footprintRelief(level, ox, oz, size);
                    if (relief < 0) continue; // unusable footprint (water / below the world floor)
                    // The floor sits one above the lowest ground, so with relief up to 3 the
                    // higher columns are buried under at most 3 blocks of the cabin's lower part.
                    int targetY = minGroundY(level, ox, oz, size) + 1;
                    BlockPos candidate = new BlockPos(ox, targetY, oz);
                    if (relief <= MAX_RELIEF) return candidate;
                    // Strict less-than keeps the first candidate found among those with equal
                    // relief, so nearer rings win ties.
                    if (relief < fallbackRelief) {
                        fallbackRelief = relief;
                        fallback = candidate;
                    }
                }
            }
        }
        return fallback;
    }

    /**
     * Returns the variation (max-min) of the solid-ground Y across every column of the
     * cabin's footprint, or {@code -1} if any column is unusable (water, or ground below the
     * world floor) so the candidate is rejected outright.
     */
    private static int footprintRelief(ServerLevel level, int originX, int originZ, Vec3i size) {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int x = originX; x < originX + size.m_123341_(); x++) {
            for (int z = originZ; z < originZ + size.m_123343_(); z++) {
                int ground = solidGroundY(level, x, z);
                // A column that walked past the floor without finding ground rejects the whole
                // candidate.
                if (ground <= level.m_141937_()) return -1;
                if (isWaterColumn(level, x, ground, z)) return -1;
                min = Math.min(min, ground);
                max = Math.max(max, ground);
            }
        }
        return max - min;
    }

    /** Lowest solid-ground Y across the footprint (used as the build origin offset). */
    private static int minGroundY(ServerLevel level, int originX, int originZ, Vec3i size) {
        int min = Integer.MAX_VALUE;
        for (int x = originX; x < originX + size.m_123341_(); x++) {
            for (int z = originZ; z < originZ + size.m_123343_(); z++) {
                int ground = solidGroundY(level, x, z);
                if (ground < min) min = ground;
            }
        }
        return min;
    }

    /**
     * Walks down from the heightmap top until it finds a solid-enough block — ignoring leaves,
     * flowers, etc. so the cabin lands on real ground even if it's inside a forest.
     */
    private static int solidGroundY(ServerLevel level, int x, int z) {
        // Starts one below the heightmap value, which is the first free Y above the column.
        int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
        BlockPos.MutableBlockPos mut = new BlockPos.MutableBlockPos(x, surface, z);
        int floor = level.m_141937_() + 1;
        while (mut.m_123342_() >= floor) {
            BlockState below = level.m_8055_(mut);
            if (isStableGround(below)) return mut.m_123342_();
            mut.m_122173_(Direction.DOWN);
        }
        // When nothing qualifies, the result is the first Y below the loop floor, not a ground
        // block.
        return mut.m_123342_();
    }

    private static boolean isStableGround(BlockState state) {
        if (state.m_60795_()) return false;
        // A block holding any fluid, even a waterlogged one, is never treated as ground.
        if (!state.m_60819_().m_76178_()) return false;
        if (state.m_60734_() instanceof LeavesBlock) return false;
        if (state.m_60734_() instanceof BushBlock) return false;
        if (state.m_60734_() instanceof SnowLayerBlock) return false;
        if (state.m_204336_(BlockTags.f_13035_)) return false;
        if (state.m_204336_(BlockTags.f_13106_)) return false;
        if (state.m_204336_(BlockTags.f_13104_)) return false;
        if (state.m_247087_()) return false;
        return state.m_280555_();
    }

    private static boolean isWaterColumn(ServerLevel level, int x, int ground, int z) {
        BlockPos pos = new BlockPos(x, ground, z);
        // Checks both the ground block and the block above it, so water lying on the ground also
        // rejects the column.
        if (level.m_6425_(pos).m_205070_(FluidTags.f_13131_)) return true;
        if (level.m_6425_(pos.m_7494_()).m_205070_(FluidTags.f_13131_)) return true;
        return false;
    }

    /** Snapshot the ground block under each column of the footprint, defaulting to dirt. */
    private static BlockState[][] sampleFillBlocks(ServerLevel level, BlockPos origin, Vec3i size) {
        BlockState[][] fill = new BlockState[size.m_123341_()][size.m_123343_()];
        for (int dx = 0; dx < size.m_123341_(); dx++) {
            for (int dz = 0; dz < size.m_123343_(); dz++) {
                int x = origin.m_123341_() + dx;
                int z = origin.m_123343_() + dz;
                int groundY = solidGroundY(level, x, z);
                BlockState above = level.m_8055_(new BlockPos(x, groundY, z));
                // Columns whose walk found no stable block fall back to the default block.
                if (!isStableGround(above)) above = Blocks.f_50493_.m_49966_();
                fill[dx][dz] = above;
            }
        }
        return fill;
    }

    /**
     * Walks the cabin's bounding-box footprint and, under every column whose floor block is
     * not air after placement, fills downward with the sampled ground block until stable
     * ground or {@link #MAX_SUPPORT_DEPTH} blocks.
     */
    private static void supportUnderside(ServerLevel level, BoundingBox box, int floorY, BlockState[][] fillUnder) {
        int originX = box.m_162395_();
        int originZ = box.m_162398_();
        for (int x = box.m_162395_(); x <= box.m_162399_(); x++) {
            for (int z = box.m_162398_(); z <= box.m_162401_(); z++) {
                BlockPos floor = new BlockPos(x, floorY, z);
                // Only columns with a non-air floor block get support, so open parts of the floor
                // layer stay unsupported.
                if (level.m_8055_(floor).m_60795_()) continue;
                int dx = x - originX;
                int dz = z - originZ;
                BlockState fill = Blocks.f_50493_.m_49966_();
                // Guards against the box and the sampled array disagreeing in size. If they do,
                // the default block is used.
                if (dx >= 0 && dz >= 0 && dx < fillUnder.length && dz < fillUnder[dx].length
                        && fillUnder[dx][dz] != null) {
                    fill = fillUnder[dx][dz];
                }
                // Replaces every non-stable block, such as leaves, plants or water, until it hits
                // stable ground. It fills at most 12 blocks, so deeper gaps stay partly open.
                for (int y = floorY - 1; y >= floorY - MAX_SUPPORT_DEPTH; y--) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState existing = level.m_8055_(pos);
                    if (isStableGround(existing)) break;
                    level.m_7731_(pos, fill, 2);
                }
            }
        }
    }

    /** The lowest standing spot (air, air head space, non-air floor) per column, closest to the cabin's center. */
    private static BlockPos interiorPos(ServerLevel level, BoundingBox box) {
        // Used when no column has a spot: the box centre, one above the box floor.
        BlockPos fallback = new BlockPos(box.m_162394_().m_123341_(), box.m_162396_() + 1, box.m_162394_().m_123343_());
        BlockPos best = null;
        int bestDist = Integer.MAX_VALUE;
        int cx = box.m_162394_().m_123341_();
        int cz = box.m_162394_().m_123343_();
        for (int x = box.m_162395_(); x <= box.m_162399_(); x++) {
            for (int z = box.m_162398_(); z <= box.m_162401_(); z++) {
                // Stops one below the top so the head-space block is still inside the box.
                for (int y = box.m_162396_(); y <= box.m_162400_() - 1; y++) {
                    BlockPos feet = new BlockPos(x, y, z);
                    if (!level.m_8055_(feet).m_60795_()) continue;
                    if (!level.m_8055_(feet.m_7494_()).m_60795_()) continue;
                    if (level.m_8055_(feet.m_7495_()).m_60795_()) continue;
                    int dist = Math.abs(x - cx) + Math.abs(z - cz);
                    if (dist < bestDist) {
                        bestDist = dist;
                        best = feet;
                    }
                    // Only the lowest spot in each column counts. Among columns, ties in Manhattan
                    // distance keep the first in x-then-z order.
                    break;
                }
            }
        }
        return best != null ? best : fallback;
    }
}
