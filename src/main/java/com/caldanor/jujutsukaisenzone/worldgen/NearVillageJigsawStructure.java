/*
 * Decides whether a jigsaw structure may start in a chunk by checking whether some nearby
 * potential village chunk picks that chunk, then builds it through vanilla jigsaw placement. CODEC
 * decodes the configured fields and verify rejects bad combinations. The generation stub first
 * calls isExclusiveDesignatedChunk, which scans a ring of offsets, keeps only village grid seed
 * chunks via isVillageSeedChunk, and recomputes each one's pick with designateLiaisonChunk and
 * chebyshevRingOffset. The pick depends only on the world seed, the village chunk and the
 * configured range, so every chunk reaches the same answer independently, and nothing is stored
 * between calls.
 */
package com.caldanor.jujutsukaisenzone.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.structure.BuiltinStructureSets;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

/**
 * A jigsaw structure that generates from {@code start_pool} at {@code start_height}, but only in
 * one chunk per village.
 *
 * <p>For every potential village chunk of the vanilla village structure set, one chunk is chosen
 * deterministically on a Chebyshev ring whose radius lies between
 * {@code min_village_chunk_distance} and {@code max_village_chunk_distance}; the structure only
 * starts in such a designated chunk.</p>
 */
public final class NearVillageJigsawStructure extends Structure {

        /**
         * Mixed into the per-village seed in designateLiaisonChunk so its draws form their own
         * stream; changing it moves the designated chunk for every village in terrain not yet
         * generated.
         */
        private static final int DESIGNATION_SALT = 714829301;

        /**
         * The first group entry is the base-class settings passed to super. The range checks bound
         * size to 0..7, max_distance_from_center to 1..128 and both village distances to 1..32,
         * and verify then runs on the decoded instance.
         */
        public static final Codec<NearVillageJigsawStructure> CODEC = ExtraCodecs.m_285994_(RecordCodecBuilder.<NearVillageJigsawStructure>mapCodec(instance ->
                        instance.group(
                                        m_226567_(instance),
                                        StructureTemplatePool.f_210555_.fieldOf("start_pool").forGetter(s -> s.startPool),
                                        ResourceLocation.f_135803_.optionalFieldOf("start_jigsaw_name").forGetter(s -> s.startJigsawName),
                                        Codec.intRange(0, 7).fieldOf("size").forGetter(s -> s.maxDepth),
                                        HeightProvider.f_161970_.fieldOf("start_height").forGetter(s -> s.startHeight),
                                        Codec.BOOL.fieldOf("use_expansion_hack").forGetter(s -> s.useExpansionHack),
                                        Heightmap.Types.f_64274_.optionalFieldOf("project_start_to_heightmap").forGetter(s -> s.projectStartToHeightmap),
                                        Codec.intRange(1, 128).fieldOf("max_distance_from_center").forGetter(s -> s.maxDistanceFromCenter),
                                        Codec.intRange(1, 32).fieldOf("min_village_chunk_distance").forGetter(s -> s.minVillageChunkDistance),
                                        Codec.intRange(1, 32).fieldOf("max_village_chunk_distance").forGetter(s -> s.maxVillageChunkDistance)
                        ).apply(instance, NearVillageJigsawStructure::new)
        ), NearVillageJigsawStructure::verify).codec();

        /**
         * Rejects an inverted village distance range, and structures whose size plus the
         * terrain-adaptation margin exceeds 128.
         */
        private static DataResult<NearVillageJigsawStructure> verify(NearVillageJigsawStructure structure) {
                // With min greater than max, designateLiaisonChunk would draw with a bound of max
                // - min + 1, which is zero or less.
                if (structure.minVillageChunkDistance > structure.maxVillageChunkDistance) {
                        return DataResult.error(() -> "min_village_chunk_distance > max_village_chunk_distance");
                }
                // Any terrain adjustment adds a 12-block margin: with adaptation,
                // max_distance_from_center 116 passes (128) and 117 fails (129); without it, the
                // full 128 is allowed.
                int beard = structure.m_226620_() == TerrainAdjustment.NONE ? 0 : 12;
                if (structure.maxDistanceFromCenter + beard > 128) {
                        return DataResult.error(() -> "Structure size including terrain adaptation must not exceed 128");
                }
                return DataResult.success(structure);
        }

        private final Holder<StructureTemplatePool> startPool;
        private final Optional<ResourceLocation> startJigsawName;
        private final int maxDepth;
        private final HeightProvider startHeight;
        private final boolean useExpansionHack;
        private final Optional<Heightmap.Types> projectStartToHeightmap;
        private final int maxDistanceFromCenter;
        private final int minVillageChunkDistance;
        private final int maxVillageChunkDistance;

        public NearVillageJigsawStructure(StructureSettings settings,
                                          Holder<StructureTemplatePool> startPool,
                                          Optional<ResourceLocation> startJigsawName,
                                          int maxDepth,
                                          HeightProvider startHeight,
                                          boolean useExpansionHack,
                                          Optional<Heightmap.Types> projectStartToHeightmap,
                                          int maxDistanceFromCenter,
                                          int minVillageChunkDistance,
                                          int maxVillageChunkDistance) {
                super(settings);
                this.startPool = startPool;
                this.startJigsawName = startJigsawName;
                this.maxDepth = maxDepth;
                this.startHeight = startHeight;
                this.useExpansionHack = useExpansionHack;
                this.projectStartToHeightmap = projectStartToHeightmap;
                this.maxDistanceFromCenter = maxDistanceFromCenter;
                this.minVillageChunkDistance = minVillageChunkDistance;
                this.maxVillageChunkDistance = maxVillageChunkDistance;
        }

        @Override
        public Optional<GenerationStub> m_214086_(GenerationContext context) {
                // Most chunks leave here, so the jigsaw work below runs only in designated chunks.
                if (!isExclusiveDesignatedChunk(context)) {
                        return Optional.empty();
                }
                // Anchor at the chunk's minimum corner, with Y sampled from start_height.
                ChunkPos chunkPos = context.f_226628_();
                int y = this.startHeight.m_213859_(
                                context.f_226626_(),
                                new WorldGenerationContext(context.f_226622_(), context.f_226629_())
                        );
                BlockPos blockPos = new BlockPos(chunkPos.m_45604_(), y, chunkPos.m_45605_());
                // The codec accepts size 0, but the placement is always given a depth of at least
                // 1.
                int depth = Math.max(1, this.maxDepth);

                // May still be empty if jigsaw placement cannot fit the start piece; that result
                // is passed back unchanged.
                return JigsawPlacement.m_227238_(
                        context,
                        this.startPool,
                        this.startJigsawName,
                        depth,
                        blockPos,
                        this.useExpansionHack,
                        this.projectStartToHeightmap,
                        this.maxDistanceFromCenter
                );
        }

        /**
         * True when some potential village chunk at a Chebyshev distance within
         * {@code [min, max]} of this chunk designates this exact chunk as its liaison site.
         */
        private boolean isExclusiveDesignatedChunk(GenerationContext context) {
                // Looked up on every call rather than cached, so it follows the registry of the
                // current generation context.
                RandomSpreadStructurePlacement villagePlacement = villagePlacement(context);
                if (villagePlacement == null) {
                        return false; // no village structure set in this registry: never spawnable
                }
                long seed = context.f_226627_();
                ChunkPos here = context.f_226628_();
                int min = this.minVillageChunkDistance;
                int max = this.maxVillageChunkDistance;

                // Scans the (2*max+1)-square around this chunk and keeps only cells whose
                // Chebyshev distance is in [min, max]; with min 2 and max 3 that is 49 - 9 = 40
                // candidate offsets.
                for (int dx = -max; dx <= max; dx++) {
                        for (int dz = -max; dz <= max; dz++) {
                                int chebyshev = Math.max(Math.abs(dx), Math.abs(dz));
                                if (chebyshev < min || chebyshev > max) {
                                        continue;
                                }
                                // A village at V designates V + offset, so the village that could
                                // designate this chunk at offset (dx, dz) sits at here minus that
                                // offset.
                                int vx = here.f_45578_ - dx;
                                int vz = here.f_45579_ - dz;
                                // Only the placement grid is checked, not biome, so a designated
                                // chunk can exist around a potential village that never actually
                                // generates.
                                if (!isVillageSeedChunk(villagePlacement, seed, vx, vz)) {
                                        continue;
                                }
                                ChunkPos designated = designateLiaisonChunk(seed, vx, vz, min, max);
                                // Returns on the first match; if several villages pick the same
                                // chunk, the structure still starts there only once.
                                if (designated.f_45578_ == here.f_45578_ && designated.f_45579_ == here.f_45579_) {
                                        return true;
                                }
                        }
                }
                return false;
        }

        /**
         * Returns null when the village structure set is absent or its placement is not a random
         * spread, which makes the structure unable to start anywhere.
         */
        private static RandomSpreadStructurePlacement villagePlacement(GenerationContext context) {
                Registry<StructureSet> sets = context.f_226621_().m_175515_(Registries.f_256998_);
                StructureSet villageSet = sets.m_6246_(BuiltinStructureSets.f_209820_);
                if (villageSet == null) {
                        return null;
                }
                StructurePlacement placement = villageSet.f_210004_();
                return placement instanceof RandomSpreadStructurePlacement randomSpread ? randomSpread : null;
        }

        /**
         * Whether the given chunk is the potential village chunk of its cell in the village
         * placement grid.
         */
        private static boolean isVillageSeedChunk(RandomSpreadStructurePlacement villagePlacement,
                                                  long seed, int chunkX, int chunkZ) {
                // Asks the placement for the potential chunk of the grid cell containing (chunkX,
                // chunkZ); matching it exactly means each cell yields at most one candidate
                // village chunk.
                ChunkPos potential = villagePlacement.m_227008_(seed, chunkX, chunkZ);
                return potential.f_45578_ == chunkX && potential.f_45579_ == chunkZ;
        }

        /**
         * The unique chunk designated as the liaison site for the village seeded at the given
         * chunk: a ring distance in {@code [min, max]}, plus one offset along that ring. Pure
         * function of {@code (worldSeed, villageChunkX, villageChunkZ, min, max)}, so every chunk
         * evaluates it identically with no shared state.
         */
        static ChunkPos designateLiaisonChunk(long worldSeed, int villageChunkX, int villageChunkZ,
                                              int min, int max) {
                // A new generator per call keeps the result free of shared state; the zero seed is
                // replaced by the reseed on the next line.
                WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
                random.m_190058_(worldSeed, villageChunkX, villageChunkZ, DESIGNATION_SALT);
                // Uniform over [min, max]: min 2 and max 4 give a bound of 3, so dist is 2, 3 or
                // 4.
                int dist = min + random.m_188503_(max - min + 1);
                // One of the 8 * dist cells on that ring, e.g. 0..23 for dist 3, picked uniformly.
                int index = random.m_188503_(8 * dist);
                int[] offset = chebyshevRingOffset(dist, index);
                return new ChunkPos(villageChunkX + offset[0], villageChunkZ + offset[1]);
        }

        /**
         * Walks the Chebyshev ring of radius {@code dist} in a fixed order (top edge left to
         * right, right edge top to bottom, bottom edge right to left, left edge bottom to top),
         * skipping corner double counts. The perimeter is always exactly {@code 8 * dist}.
         */
        static int[] chebyshevRingOffset(int dist, int index) {
                // floorMod wraps negative or oversized indexes onto the ring, e.g. -1 becomes 15
                // for dist 2. dist must be at least 1, which the codec's 1..32 range ensures,
                // because dist 0 would divide by zero.
                int i = Math.floorMod(index, 8 * dist);

                // For dist 2 the top edge takes indexes 0..4, giving x from -2 to 2 at z = -2,
                // both corners included.
                int topCount = 2 * dist + 1;
                if (i < topCount) {
                        return new int[]{-dist + i, -dist};
                }
                i -= topCount;

                // The right edge skips both corners: for dist 2, indexes 5..7 give (2, -1), (2,
                // 0), (2, 1).
                int rightCount = 2 * dist - 1;
                if (i < rightCount) {
                        return new int[]{dist, -dist + 1 + i};
                }
                i -= rightCount;

                // For dist 2 the bottom edge takes indexes 8..12, running x from 2 back to -2 at z
                // = 2.
                int bottomCount = 2 * dist + 1;
                if (i < bottomCount) {
                        return new int[]{dist - i, dist};
                }
                i -= bottomCount;

                // The remaining 2 * dist - 1 indexes walk the left edge upward without corners:
                // for dist 2, indexes 13..15 give (-2, 1), (-2, 0), (-2, -1), for 16 cells in all.
                return new int[]{-dist, dist - 1 - i};
        }

        @Override
        public StructureType<?> m_213658_() {
                // Depends on ModStructureTypes having registered this type on the mod event bus
                // before any structure is serialized or generated.
                return ModStructureTypes.NEAR_VILLAGE_JIGSAW.get();
        }
}
