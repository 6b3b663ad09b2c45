// Stand-in for Minecraft's ServerLevel: only the members this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** A server-side level of the integrated server: its saved data, players, and time that ticks forward. */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache(new ChunkGenerator());
    private final StructureManager structureManager = new StructureManager();
    private final StructureTemplateManager templateManager = new StructureTemplateManager();
    private BlockPos spawnPos = BlockPos.f_121853_;
    private float spawnAngle;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, registryAccess, false);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    @Override
    public ServerLevel m_6018_() { return this; }

    public DimensionDataStorage m_8895_() { return dataStorage; }
    public ServerChunkCache m_7726_() { return chunkSource; }
    public StructureManager m_215010_() { return structureManager; }
    public StructureTemplateManager m_215082_() { return templateManager; }

    public void m_8615_(long time) { this.dayTime = time; }

    public BlockPos m_220360_() { return spawnPos; }
    public float m_220361_() { return spawnAngle; }

    public void m_8733_(BlockPos pos, float angle) {
        // This stub only stores the spawn. Vanilla also moves the spawn-chunk ticket and sends the
        // new spawn to players.
        this.spawnPos = pos.m_7949_();
        this.spawnAngle = angle;
    }

    /** One game tick: time moves on and every entity here ticks (removed ones are dropped). */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        // hasTimeLeft is never read. Vanilla's tick also runs weather, chunks and block entities,
        // which this stub skips.
        gameTime++;
        // Day time advances on every tick here; vanilla advances it only while the doDaylightCycle
        // rule is on.
        dayTime++;
        for (Entity entity : m_8583_()) {
            if (!entity.m_213877_()) entity.m_8119_();
        }
    }

    /** Takes a player out of this level (logging out, changing dimension). */
    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) {
        removeEntity(player);
        player.m_142687_(reason);
    }

    @Nullable
    public Entity m_8791_(@Nullable UUID uuid) { return entityByUuid(uuid); }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : m_8583_()) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }

    @Override
    public List<ServerPlayer> players() { return m_6907_(); }

    public boolean m_143340_(BlockPos pos) { return m_46805_(pos); }

    /** Particles are not simulated: nothing is sent, so no player receives them. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        return 0;
    }

    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean longDistance, double x, double y,
                                                       double z, int count, double dx, double dy, double dz, double speed) {
        // This stub always returns false; vanilla returns true when the player is close enough to
        // be sent the particles.
        return false;
    }
}
