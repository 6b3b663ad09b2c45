/*
 * Keeps a 5x5 square of chunks around each tracked entity force-loaded through Forge's chunk
 * manager, with the entity's UUID as the ticket owner. A Tracker remembers the packed chunk keys
 * it has forced for each entity. tick recomputes the square around the entity's current chunk,
 * forces only chunks newly inside it and unforces those left behind. releaseEntity and releaseAll
 * drop the forcing without another tick.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.world.ForgeChunkManager;

/** 十影法阵 2 区块半径内的区块强加载。 */
public final class TenShadowsRitualChunkForce {
    /**
     * Half-width in chunks: 2 gives a (2*2+1) = 5 by 5 square, 25 chunks per entity.
     */
    public static final int RADIUS = 2;

    private TenShadowsRitualChunkForce() {}

    public static Tracker create() {
        return new Tracker();
    }

    public static final class Tracker {
        /**
         * Per entity UUID, the packed chunk keys this tracker currently holds forced.
         */
        private final Map<UUID, Set<Long>> forcedByEntity = new HashMap<>();

        private Tracker() {}

        public void tick(ServerLevel level, Entity entity) {
            if (level == null || entity == null) {
                return;
            }
            UUID eid = entity.m_20148_();
            // previous is the live set stored in the map, so adding to it and removing through its
            // iterator update the tracker's record directly.
            Set<Long> previous = forcedByEntity.computeIfAbsent(eid, ignored -> new LinkedHashSet<>());
            ChunkPos center = entity.m_146902_();
            Set<Long> next = new LinkedHashSet<>();
            for (int cx = -RADIUS; cx <= RADIUS; cx++) {
                for (int cz = -RADIUS; cz <= RADIUS; cz++) {
                    ChunkPos pos = new ChunkPos(center.f_45578_ + cx, center.f_45579_ + cz);
                    long key = pos.m_45588_();
                    next.add(key);
                    // add returns false for a key that is already forced, so a chunk that stays
                    // inside the square is not forced again on every tick.
                    if (previous.add(key)) {
                        ForgeChunkManager.forceChunk(level, "jujutsukaisenzone", eid, pos.f_45578_, pos.f_45579_, true, true);
                    }
                }
            }
            // Second pass: any key forced earlier but outside the new square is unforced and
            // dropped; e.g. moving one chunk east releases the 5 chunks of the old west column.
            Iterator<Long> it = previous.iterator();
            while (it.hasNext()) {
                long key = it.next();
                if (!next.contains(key)) {
                    ChunkPos pos = new ChunkPos(key);
                    ForgeChunkManager.forceChunk(level, "jujutsukaisenzone", eid, pos.f_45578_, pos.f_45579_, false, true);
                    it.remove();
                }
            }
        }

        public void releaseEntity(ServerLevel level, UUID entityId) {
            // The entry is removed before the null check, so with a null level the record is
            // dropped without any unforce call.
            Set<Long> chunks = forcedByEntity.remove(entityId);
            if (level == null || chunks == null) {
                return;
            }
            for (long key : chunks) {
                ChunkPos pos = new ChunkPos(key);
                ForgeChunkManager.forceChunk(level, "jujutsukaisenzone", entityId, pos.f_45578_, pos.f_45579_, false, true);
            }
        }

        public void releaseAll(ServerLevel level) {
            // Iterates over a copy because releaseEntity removes keys from the map during the
            // loop.
            for (UUID id : Set.copyOf(forcedByEntity.keySet())) {
                releaseEntity(level, id);
            }
            forcedByEntity.clear();
        }
    }
}
