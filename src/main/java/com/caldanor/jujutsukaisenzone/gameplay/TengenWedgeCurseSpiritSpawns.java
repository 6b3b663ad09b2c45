/*
 * Keeps an in-memory list of graded spawn points for each barrier and redraws them as colored dust
 * every few ticks. addSpawnPoint rejects any point outside the barrier's sphere. countForBarrier
 * reports the list size, and removeForBarrier drops a barrier's whole list. tickLevel runs per
 * server level and draws only the points of barriers in that level's dimension. Barriers are
 * matched by owner, dimension and center, not by object identity.
 */
package com.caldanor.jujutsukaisenzone.gameplay;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Curse spirit spawn points placed inside Tengen wedge barriers, grouped per barrier and marked with
 * grade-colored dust particles.
 */
public final class TengenWedgeCurseSpiritSpawns {
    public static final int MIN_REQUIRED = 6;

    private static final int PARTICLE_INTERVAL_TICKS = 4;
    private static final int PARTICLE_COUNT = 10;
    private static final float PARTICLE_SPREAD = 0.35f;
    /**
     * A concurrent map with copy-on-write lists lets tickLevel iterate while points are added or
     * barriers removed, without a ConcurrentModificationException. The map is private and static,
     * so points exist only in memory.
     */
    private static final ConcurrentMap<BarrierKey, CopyOnWriteArrayList<SpawnPoint>> SPAWN_POINTS = new ConcurrentHashMap<>();

    private TengenWedgeCurseSpiritSpawns() {
    }

    public static boolean addSpawnPoint(TengenWedgeBarrierLogic.TengenWedgeBarrier barrier, Vec3 position, CurseSpiritSpawnGrade grade) {
        if (!isInsideBarrier(barrier, position)) {
            return false;
        }
        BarrierKey key = BarrierKey.from(barrier);
        SpawnPoint point = new SpawnPoint(position.f_82479_, position.f_82480_, position.f_82481_, grade);
        // computeIfAbsent creates a barrier's list atomically when its first point arrives.
        // Duplicate positions are kept as separate points.
        SPAWN_POINTS.computeIfAbsent(key, ignored -> new CopyOnWriteArrayList<>()).add(point);
        return true;
    }

    public static int countForBarrier(TengenWedgeBarrierLogic.TengenWedgeBarrier barrier) {
        CopyOnWriteArrayList<SpawnPoint> points = SPAWN_POINTS.get(BarrierKey.from(barrier));
        // A barrier with no points yet, or one already removed, counts as 0.
        return points == null ? 0 : points.size();
    }

    public static void removeForBarrier(TengenWedgeBarrierLogic.TengenWedgeBarrier barrier) {
        SPAWN_POINTS.remove(BarrierKey.from(barrier));
    }

    public static void tickLevel(ServerLevel level) {
        ResourceKey<Level> dimension = level.m_46472_();
        // With an interval of 4, particles are drawn at game times 0, 4, 8 and so on, which is
        // five times per second at 20 ticks per second.
        if (level.m_46467_() % PARTICLE_INTERVAL_TICKS != 0L) {
            return;
        }
        for (Map.Entry<BarrierKey, CopyOnWriteArrayList<SpawnPoint>> entry : SPAWN_POINTS.entrySet()) {
            // Barriers in other dimensions are skipped, so each point is drawn only in the level
            // it belongs to.
            if (!entry.getKey().dimension.equals(dimension)) {
                continue;
            }
            for (SpawnPoint point : entry.getValue()) {
                // Each point gets 10 dust particles, raised 0.15 above the stored y, spread 0.35
                // horizontally and 0.55 vertically, at speed 0.025.
                level.m_8767_(
                        point.grade.dustParticle(),
                        point.x,
                        point.y + 0.15,
                        point.z,
                        PARTICLE_COUNT,
                        PARTICLE_SPREAD,
                        0.55f,
                        PARTICLE_SPREAD,
                        0.025);
            }
        }
    }

    private static boolean isInsideBarrier(TengenWedgeBarrierLogic.TengenWedgeBarrier barrier, Vec3 pos) {
        BlockPos center = barrier.getCenter();
        double cx = center.m_123341_() + 0.5;
        double cy = center.m_123342_() + 0.5;
        double cz = center.m_123343_() + 0.5;
        // The comparison uses the squared radius measured from the middle of the center block. For
        // example, radius 20 tests against 400. Casting before multiplying keeps the product in
        // double.
        double radiusSquared = (double) barrier.getRadius() * barrier.getRadius();
        return TengenWedgeBarrierLogic.isInsideSphere(pos, cx, cy, cz, radiusSquared);
    }

    /**
     * Two barrier objects with the same owner, dimension and center share one list.
     */
    private record BarrierKey(UUID ownerUuid, ResourceKey<Level> dimension, BlockPos center) {
        private BarrierKey {
            Objects.requireNonNull(ownerUuid);
            Objects.requireNonNull(dimension);
            Objects.requireNonNull(center);
        }

        static BarrierKey from(TengenWedgeBarrierLogic.TengenWedgeBarrier barrier) {
            return new BarrierKey(barrier.getOwnerUuid(), barrier.getDimension(), barrier.getCenter());
        }
    }

    /**
     * The grade decides the dust color that tickLevel draws.
     */
    private record SpawnPoint(double x, double y, double z, CurseSpiritSpawnGrade grade) {
    }
}
