// Stand-in for Minecraft's Level: only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.ExplosionEvent;

/**
 * A world held in memory: blocks by position (air where unset), block entities, the entities in it,
 * game and day time. Nothing is generated or simulated; the host fills the ground and ticks it.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    public final boolean f_46443_;
    public final boolean isClientSide;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    public final RandomSource random = f_46441_;

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final LevelData levelData = new LevelData();
    private DamageSources damageSources;
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean clientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.f_46443_ = this.isClientSide = clientSide;
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

    // ---- identity, time, registries ----
    public ResourceKey<Level> m_46472_() { return dimension; }
    public ResourceKey<Level> dimension() { return m_46472_(); }
    public boolean m_5776_() { return f_46443_; }
    public boolean isClientSide() { return m_5776_(); }
    public long m_46467_() { return gameTime; }
    public long getGameTime() { return m_46467_(); }
    public long m_46468_() { return dayTime; }
    public RandomSource m_213780_() { return f_46441_; }
    public RandomSource getRandom() { return m_213780_(); }
    public RegistryAccess m_9598_() { return registryAccess; }

    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    /**
     * Always null here, where a server-side level in the game returns its server.
     */
    @Nullable
    public MinecraftServer m_7654_() { return null; }
    @Nullable
    public MinecraftServer getServer() { return m_7654_(); }
    public WorldBorder m_6857_() { return worldBorder; }
    public LevelData m_6106_() { return levelData; }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Fixed at normal difficulty with no inhabited time or moon brightness, while the game
        // reads the level's difficulty and the chunk's inhabited time.
        return new DifficultyInstance(Difficulty.NORMAL, dayTime, 0L, 0.0F);
    }

    // ---- build height ----
    @Override
    public int m_141937_() { return dimension == f_46428_ ? -64 : 0; }
    public int getMinBuildHeight() { return m_141937_(); }
    /**
     * Build limits come from the dimension key alone: the overworld spans -64 up to 320, every
     * other level 0 up to 256; the game reads them from the dimension type.
     */
    @Override
    public int m_151558_() { return dimension == f_46428_ ? 320 : 256; }
    public boolean m_151570_(BlockPos pos) { return pos.getY() < m_141937_() || pos.getY() >= m_151558_(); }

    public boolean m_46805_(BlockPos pos) {
        // The absolute x and z must stay below 30000000, so -30000000 itself is out, though the
        // game's bounds admit it.
        return !m_151570_(pos) && Math.abs(pos.getX()) < 30000000 && Math.abs(pos.getZ()) < 30000000;
    }

    /**
     * Counts any in-bounds position as having a chunk; the game checks whether that chunk is
     * loaded.
     */
    public boolean m_46749_(BlockPos pos) { return m_46805_(pos); }


    // ---- blocks ----
    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    public BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }
    /** isEmptyBlock: air is there. */
    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
    public FluidState getFluidState(BlockPos pos) { return m_6425_(pos); }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) { return m_7702_(pos); }

    /** Sets a block; a block entity goes with an entity block and is dropped when the block changes. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored: no neighbour updates, place or remove callbacks, light or client
        // updates happen, all of which the game drives by them.
        if (m_151570_(pos)) return false;
        BlockPos key = pos.m_7949_();
        BlockState old = m_8055_(key);
        if (old == state) return false;
        if (state.m_60795_()) blocks.remove(key);
        else blocks.put(key, state);
        if (old.m_60734_() != state.m_60734_()) {
            BlockEntity oldEntity = blockEntities.remove(key);
            if (oldEntity != null) oldEntity.m_7651_();
            if (state.m_60734_() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.m_142194_(key, state);
                if (created != null) {
                    created.m_142339_(this);
                    blockEntities.put(key, created);
                }
            }
        } else {
            BlockEntity existing = blockEntities.get(key);
            if (existing != null) existing.m_155250_(state);
        }
        return true;
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return m_7731_(pos, state, flags); }
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    public boolean m_46953_(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        // Ignores dropBlock and the breaker: nothing drops and no break particles or game event
        // follow, unlike the game.
        return m_7731_(pos, state.m_60819_().m_76188_(), 3);
    }

    public boolean m_46961_(BlockPos pos, boolean dropBlock) { return m_46953_(pos, dropBlock, null); }
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return m_46961_(pos, dropBlock); }

    /**
     * Does nothing; the game sends the change to watching clients.
     */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /** The y above the highest block that counts for the heightmap type, or the floor when the column is empty. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            BlockState state = m_8055_(cursor.m_122178_(x, y, z));
            if (type.m_64299_().test(state)) return y + 1;
        }
        return m_141937_();
    }

    public int getHeight(Heightmap.Types type, int x, int z) { return m_6924_(type, x, z); }

    /**
     * A new chunk view each call, where the game returns the loaded chunk; the status and create
     * arguments of the overloads below are ignored.
     */
    public LevelChunk m_6325_(int chunkX, int chunkZ) { return new LevelChunk(this, new ChunkPos(chunkX, chunkZ)); }
    public LevelChunk getChunk(int chunkX, int chunkZ) { return m_6325_(chunkX, chunkZ); }
    public ChunkAccess m_6522_(int chunkX, int chunkZ, ChunkStatus status, boolean create) { return m_6325_(chunkX, chunkZ); }
    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean create) { return m_6522_(chunkX, chunkZ, status, create); }

    /** The block entities in one chunk column. */
    public Map<BlockPos, BlockEntity> blockEntitiesIn(ChunkPos chunk) {
        Map<BlockPos, BlockEntity> found = new HashMap<>();
        blockEntities.forEach((pos, be) -> {
            if (pos.getX() >> 4 == chunk.f_45578_ && pos.getZ() >> 4 == chunk.f_45579_) found.put(pos, be);
        });
        return found;
    }

    // ---- collision and ray casts over the block map ----
    private static boolean hasCollision(BlockState state) { return !state.m_60795_() && state.m_280555_(); }

    public boolean m_45756_(@Nullable Entity entity, AABB box) {
        // Each block hasCollision accepts counts as a full cube; other entities and the world
        // border, which the game also checks, are left out.
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++)
                    if (hasCollision(m_8055_(new BlockPos(x, y, z)))) return false;
        return true;
    }

    public boolean m_45784_(Entity entity) { return m_45756_(entity, entity.m_20191_()); }
    public boolean noCollision(Entity entity) { return m_45784_(entity); }

    /** Walks the cells the segment crosses and stops at the first block that is not air (fluids as the context asks). */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_(), to = context.m_45693_();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1 / dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1 / dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : ((stepX > 0 ? x + 1 - from.x : from.x - x) * tDeltaX);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : ((stepY > 0 ? y + 1 - from.y : from.y - y) * tDeltaY);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : ((stepZ > 0 ? z + 1 - from.z : from.z - z) * tDeltaZ);
        double t = 0;
        Direction face = Direction.UP;
        while (t <= 1) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            FluidState fluid = state.m_60819_();
            // Tests whole cells, not the block's shape, so a hit lands where the segment enters
            // the cell; Fluid.WATER never hits here, though the game stops it at water.
            boolean hit = !state.m_60795_() && (context.block != ClipContext.Block.COLLIDER || hasCollision(state))
                    || context.fluid == ClipContext.Fluid.ANY && !fluid.m_76178_()
                    || context.fluid == ClipContext.Fluid.SOURCE_ONLY && fluid.m_76170_();
            if (hit) return new BlockHitResult(from.m_165921_(to, t), face, pos, false);
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                t = tMaxX; tMaxX += tDeltaX; x += stepX; face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY < tMaxZ) {
                t = tMaxY; tMaxY += tDeltaY; y += stepY; face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ; tMaxZ += tDeltaZ; z += stepZ; face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.m_82426_(to, face, BlockPos.m_274446_(to));
    }

    // ---- entities ----
    /** Adds an entity (players too), firing Forge's EntityJoinLevelEvent; a cancelled event keeps it out. */
    public boolean m_7967_(Entity entity) {
        // Refuses an entity whose numeric id is already present; the game's duplicate check is by
        // UUID.
        if (entity == null || entities.containsKey(entity.m_19879_())) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    public boolean addFreshEntity(Entity entity) { return m_7967_(entity); }

    /** Takes an entity out of this level (as unloading or a dimension change does). */
    protected void removeEntity(Entity entity) { entities.remove(entity.m_19879_()); }

    /** Every entity here that has not been removed (removed ones are dropped as they are found). */
    public List<Entity> m_8583_() {
        entities.values().removeIf(Entity::m_213877_);
        return new ArrayList<>(entities.values());
    }

    @Nullable
    public Entity m_6815_(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.m_213877_() ? null : entity;
    }

    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : m_8583_())
            if (entity != except && entity.m_20191_().m_82381_(box) && filter.test(entity)) found.add(entity);
        return found;
    }

    public List<Entity> m_45933_(@Nullable Entity except, AABB box) { return m_6249_(except, box, e -> true); }


    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : m_8583_()) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(box)) {
                T cast = type.cast(entity);
                if (filter.test(cast)) found.add(cast);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) { return m_6443_(type, box, filter); }
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return m_45976_(type, box); }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : m_8583_()) if (entity instanceof Player player) players.add(player);
        return players;
    }

    public List<? extends Player> players() { return m_6907_(); }


    @Nullable
    public Player m_46003_(UUID uuid) {
        for (Player player : m_6907_()) if (player.m_20148_().equals(uuid)) return player;
        return null;
    }

    @Nullable
    protected Entity entityByUuid(UUID uuid) {
        if (uuid == null) return null;
        for (Entity entity : m_8583_()) if (uuid.equals(entity.m_20148_())) return entity;
        return null;
    }

    // ---- explosions, sound, particles ----
    /**
     * An explosion: Forge's Start event (cancelable), the blocks within the radius (unless the
     * interaction is NONE) and the entities near it, the Detonate event, then the entities left on
     * the list are hurt and pushed away as the game does and the listed blocks are cleared.
     */
    public Explosion m_255391_(@Nullable Entity source, double x, double y, double z, float radius, boolean fire,
                               ExplosionInteraction interaction) {
        // Any interaction but NONE breaks blocks, and no fire is set or drops made; the game
        // weighs the interaction and game rules for these.
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire, interaction != ExplosionInteraction.NONE);
        if (MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Start(this, explosion))) return explosion;
        explosion.m_46061_();
        double reach = radius * 2.0;
        List<Entity> hit = m_45933_(source, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, hit));
        explosion.hurtEntities(hit);
        explosion.m_46075_(false);
        return explosion;
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire,
                             ExplosionInteraction interaction) {
        return m_255391_(source, x, y, z, radius, fire, interaction);
    }

    /**
     * This and the sound and particle methods below do nothing here; the game plays them or sends
     * them to clients.
     */
    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}


    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
}
