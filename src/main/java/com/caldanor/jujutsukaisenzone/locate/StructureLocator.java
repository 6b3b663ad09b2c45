/*
 * Finds the structure, or the single template piece inside a host structure, nearest to a given
 * position on a server level, and returns either a block position or the structure start's
 * bounding box. Both public searches first turn the target into a structure holder set via
 * resolveHolderSet. Plain structures go through the chunk generator search, and refineStructurePos
 * then loads the found chunk and narrows the coarse result to the start's box or falls back to the
 * surface height. Piece targets skip the generator and ring-scan nearby chunks instead, matching
 * pool pieces through matchesTemplate, which reads the template field of SinglePoolElement
 * reflectively.
 */
package com.caldanor.jujutsukaisenzone.locate;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * Nearest-structure search centred on an arbitrary position, with a lookup
 * for single template pieces inside a host structure.
 */
public final class StructureLocator {
    /**
     * Used by the three-argument findNearest; for piece targets the ring scan caps it at 48
     * chunks.
     */
    public static final int DEFAULT_RADIUS_CHUNKS = 100;

    private StructureLocator() {}

    public static Optional<BlockPos> findNearest(ServerLevel level, BlockPos origin,
                                                 StructureLocateTarget target) {
        return findNearest(level, origin, target, DEFAULT_RADIUS_CHUNKS);
    }

    public static Optional<BlockPos> findNearest(ServerLevel level, BlockPos origin,
                                                 StructureLocateTarget target,
                                                 int radiusChunks) {
        // A zero or negative radius returns empty before any registry lookup.
        if (radiusChunks <= 0) return Optional.empty();
        Registry<Structure> structures = level.m_9598_().m_175515_(Registries.f_256944_);

        // This is resolved before the piece branch, so a target whose tag is set but not
        // registered returns empty even when it also names a template piece.
        HolderSet<Structure> holderSet = resolveHolderSet(structures, target);
        if (holderSet == null) return Optional.empty();

        // Template piece inside a host structure: ring scan over nearby chunks.
        ResourceLocation pieceId = target.templatePiece();
        if (pieceId != null) {
            // Piece targets need a host, whose id selects which structure's starts are searched;
            // the holder set is not used on this path.
            if (target.hostStructure() == null) return Optional.empty();
            Holder.Reference<Structure> holder = structures.m_203636_(target.hostStructure()).orElse(null);
            if (holder == null) return Optional.empty();
            return findNearestPieceFromOrigin(level, origin, holder.m_203334_(), pieceId, radiusChunks);
        }

        // Plain structure set: the chunk generator's nearest-structure search from the origin.
        Pair<BlockPos, Holder<Structure>> nearest = level.m_7726_().m_8481_()
                .m_223037_(level, holderSet, origin, radiusChunks, false);
        // Null means no structure of the set was found within the radius.
        if (nearest == null) return Optional.empty();

        // Passing a null pieceId makes refineStructurePos use the start's box point rather than a
        // piece.
        return Optional.of(refineStructurePos(level, nearest.getSecond().m_203334_(), nearest.getFirst(), null));
    }

    /** Bounding box of the nearest structure start; empty for template-piece targets or starts without pieces. */
    public static Optional<BoundingBox> findNearestBounds(ServerLevel level, BlockPos origin,
                                                          StructureLocateTarget target, int radiusChunks) {
        // Template-piece targets have no bounds search, so they return empty here rather than a
        // host box.
        if (radiusChunks <= 0 || target.templatePiece() != null) return Optional.empty();
        Registry<Structure> structures = level.m_9598_().m_175515_(Registries.f_256944_);
        HolderSet<Structure> holderSet = resolveHolderSet(structures, target);
        if (holderSet == null) return Optional.empty();

        Pair<BlockPos, Holder<Structure>> nearest = level.m_7726_().m_8481_()
                .m_223037_(level, holderSet, origin, radiusChunks, false);
        if (nearest == null) return Optional.empty();

        Structure structure = nearest.getSecond().m_203334_();
        BlockPos coarse = nearest.getFirst();
        // Block coordinates become chunk coordinates by arithmetic shift, which floors: x = -1
        // gives chunk -1 and x = 37 gives chunk 2. Unlike the ring scan, this call passes true for
        // its last argument.
        ChunkAccess chunk = level.m_6522_(coarse.m_123341_() >> 4, coarse.m_123343_() >> 4, ChunkStatus.f_62315_, true);
        if (chunk == null) return Optional.empty();
        StructureStart start = chunk.m_213652_(structure);
        // A start that is null or fails its m_73603_ check, or one with an empty piece list, gives
        // no box, so each of these cases returns empty.
        if (start == null || !start.m_73603_() || start.m_73602_().isEmpty()) return Optional.empty();

        return Optional.of(start.m_73601_());
    }

    @Nullable
    private static HolderSet<Structure> resolveHolderSet(Registry<Structure> structures, StructureLocateTarget target) {
        // A tag takes precedence: if it is set but not registered the result is null, and
        // hostStructure is not consulted.
        if (target.structureTag() != null) {
            return structures.m_203431_(target.structureTag()).orElse(null);
        }
        // Without a tag, the host id alone forms a one-element set; a missing or unregistered id
        // gives null, which callers turn into empty.
        if (target.hostStructure() == null) return null;
        Holder.Reference<Structure> holder = structures.m_203636_(target.hostStructure()).orElse(null);
        return holder == null ? null : HolderSet.m_205809_(holder);
    }

    /** Refines a coarse structure position to the generated start or piece, falling back to the surface height. */
    private static BlockPos refineStructurePos(ServerLevel level, Structure structure, BlockPos coarse,
                                               @Nullable ResourceLocation pieceId) {
        int chunkX = coarse.m_123341_() >> 4;
        int chunkZ = coarse.m_123343_() >> 4;
        // If the chunk or a usable start is missing, or the start yields no point, control drops
        // to the surface fallback below.
        ChunkAccess chunk = level.m_6522_(chunkX, chunkZ, ChunkStatus.f_62315_, true);
        if (chunk != null) {
            StructureStart start = chunk.m_213652_(structure);
            if (start != null && start.m_73603_()) {
                BlockPos refined = pieceId != null ? findPieceInStart(start, pieceId) : findStartCenter(start);
                if (refined != null) return refined;
            }
        }
        // The fallback keeps the coarse X and Z and takes the WORLD_SURFACE heightmap height at
        // that column.
        int surfaceY = level.m_6924_(Heightmap.Types.WORLD_SURFACE, coarse.m_123341_(), coarse.m_123343_());
        return new BlockPos(coarse.m_123341_(), surfaceY, coarse.m_123343_());
    }

    @Nullable
    private static BlockPos findStartCenter(StructureStart start) {
        // Returning null on an empty piece list sends refineStructurePos to its surface fallback.
        if (start.m_73602_().isEmpty()) return null;
        BoundingBox box = start.m_73601_();
        // X and Z come from one box point, and Y is one more than the box's m_162396_ value.
        return new BlockPos(box.m_162394_().m_123341_(), box.m_162396_() + 1, box.m_162394_().m_123343_());
    }

    /**
     * Nearest matching piece by squared distance, scanning rings of already loaded chunks
     * around {@code origin} up to {@code min(radiusChunks, 48)}.
     */
    private static Optional<BlockPos> findNearestPieceFromOrigin(ServerLevel level, BlockPos origin,
                                                                 Structure host, ResourceLocation pieceId,
                                                                 int radiusChunks) {
        int originChunkX = origin.m_123341_() >> 4;
        int originChunkZ = origin.m_123343_() >> 4;
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // With the default radius of 100, the scan stops at ring 48, which covers at most 97 by 97
        // = 9409 chunks.
        int scan = Math.min(radiusChunks, 48); // cap the scan on very large radii
        // For example, a match first found on ring 3 keeps the scan going through ring 8 before it
        // stops, while a match first found on ring 12 stops the scan right after ring 12.
        for (int r = 0; r <= scan; r++) {
            for (int dz = -r; dz <= r; dz++) {
                for (int dx = -r; dx <= r; dx++) {
                    // Only cells on ring r are kept: ring 0 is the origin chunk, ring 1 its 8
                    // neighbours and ring 2 the next 16, so each chunk is visited once.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue; // ring perimeter only
                    // Per the method's contract, only chunks already loaded are used; a null chunk
                    // is skipped, not generated.
                    ChunkAccess chunk = level.m_6522_(originChunkX + dx, originChunkZ + dz, ChunkStatus.f_62315_, false);
                    if (chunk == null) continue;
                    StructureStart start = chunk.m_213652_(host);
                    if (start == null || !start.m_73603_()) continue;
                    BlockPos piece = findPieceInStart(start, pieceId);
                    if (piece == null) continue;
                    // Distance is measured to the piece position, not the chunk, so a piece on an
                    // outer ring can beat one found earlier; this is why extra rings are scanned
                    // before stopping.
                    double dist = piece.m_123331_(origin);
                    if (dist < bestDist) { bestDist = dist; best = piece; }
                }
            }
            // Once a match is found, keep scanning up to ring 8 for nearer copies, then stop.
            if (best != null && r >= 8) break;
        }
        // Empty when no scanned chunk held a matching piece.
        return Optional.ofNullable(best);
    }

    @Nullable
    private static BlockPos findPieceInStart(StructureStart start, ResourceLocation pieceId) {
        // Returns the first matching piece in the start's piece order, not the nearest one, and
        // considers only PoolElementStructurePiece pieces.
        for (StructurePiece piece : start.m_73602_()) {
            if (piece instanceof PoolElementStructurePiece pool && matchesTemplate(pool.m_209918_(), pieceId)) {
                BoundingBox box = pool.m_73547_();
                // Uses the same point rule as findStartCenter, applied to the piece's own box.
                return new BlockPos(box.m_162394_().m_123341_(), box.m_162396_() + 1, box.m_162394_().m_123343_());
            }
        }
        return null;
    }

    /* SRG name of the template field of SinglePoolElement, read reflectively. */
    private static final String FIELD_TEMPLATE = "f_210411_";

    private static boolean matchesTemplate(StructurePoolElement element, ResourceLocation want) {
        if (element instanceof SinglePoolElement single) {
            @SuppressWarnings("unchecked")
            Either<ResourceLocation, StructureTemplate> either =
                    (Either<ResourceLocation, StructureTemplate>) ObfuscationReflectionHelper
                            .getPrivateValue(SinglePoolElement.class, single, FIELD_TEMPLATE);
            // If the field reads null, the check falls back to a substring test of the element's
            // string form against want's m_135815_ value.
            if (either == null) return element.toString().contains(want.m_135815_());
            Optional<ResourceLocation> left = either.left();
            // A right-side Either carries no id to compare, so it never matches.
            if (left.isEmpty()) return false;
            ResourceLocation got = left.get();
            // Ids that share only their m_135815_ value still match, so two different ids with
            // that value count as the same piece.
            return want.equals(got) || want.m_135815_().equals(got.m_135815_());
        }
        // Pool elements that are not SinglePoolElement never match.
        return false;
    }
}
