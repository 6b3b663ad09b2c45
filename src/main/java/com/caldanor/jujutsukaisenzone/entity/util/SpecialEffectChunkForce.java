package com.caldanor.jujutsukaisenzone.entity.util;

import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.world.ForgeChunkManager;

/**
 * 특수기 엔티티 이동에 맞춰 경로 청크를 forceload 한다.
 * <p>
 * 추적 상태({@link Tracker})와 범위 옵션({@link Options})을 들고 다니다가
 * 마지막에 Forge 청크 티켓을 해제한다.
 */
public final class SpecialEffectChunkForce {
    public static final double BLOCKS_PER_CHUNK = 16.0;

    private SpecialEffectChunkForce() {
    }

    /**
     * 청크 포스로드 범위 옵션.
     * aheadChunks: 비행 방향으로 추가로 확보할 청크 수,
     * trailChunks: 유지 반경에 더해지는 후방 청크 수.
     */
    public static final class Options {
        private final int aheadChunks;
        private final int trailChunks;

        private Options(int aheadChunks, int trailChunks) {
            // Negative counts become 0.
            this.aheadChunks = Math.max(0, aheadChunks);
            this.trailChunks = Math.max(0, trailChunks);
        }

        public static Options of(int aheadChunks, int trailChunks) {
            return new Options(aheadChunks, trailChunks);
        }

        public static Options defaults() {
            return of(2, 1);
        }

        public int aheadChunks() {
            return aheadChunks;
        }

        public int trailChunks() {
            return trailChunks;
        }

        /** 현재 위치 기준으로 유지할 전체 반경(청크). */
        public int retainRadius() {
            // Compared against the larger of the x and z chunk distances; defaults give 2 + 1 = 3.
            return aheadChunks + trailChunks;
        }
    }

    /**
     * 한 엔티티가 쥐고 다니는 forceload 상태. 매 틱 전달받은 현재 방향을 기준으로
     * 청크 티켓을 갱신한다.
     */
    public static final class Tracker {
        private final Options options;
        /**
         * Holds exactly the chunks this tracker has forced; releasing goes through this set, so
         * tickets not recorded here are never unforced by it.
         */
        private final Set<Long> forcedChunkKeys = new LinkedHashSet<>();

        private Tracker(Options options) {
            this.options = options;
        }

        /**
         * 비행 방향을 기준으로 청크 포스로드를 갱신한다.
         *
         * @param level 대상 레벨
         * @param entity 티켓 소유 엔티티
         * @param flightDirection 비행 방향(단위 벡터가 아니어도 됨)
         */
        public void tickAlongPath(ServerLevel level, SpecialEffectEntity entity, Vec3 flightDirection) {
            SpecialEffectChunkForce.tickAlongPath(this, level, entity, flightDirection);
        }

        /**
         * 보유 중인 모든 포스로드 티켓을 해제한다.
         *
         * @param level 대상 레벨
         * @param entity 티켓 소유 엔티티
         */
        public void releaseAll(ServerLevel level, SpecialEffectEntity entity) {
            SpecialEffectChunkForce.releaseAll(this, level, entity);
        }

        public boolean isActive() {
            return !forcedChunkKeys.isEmpty();
        }

        public Options options() {
            return options;
        }
    }

    public static Tracker create(Options options) {
        return new Tracker(options);
    }

    public static Tracker create(int aheadChunks, int trailChunks) {
        return create(Options.of(aheadChunks, trailChunks));
    }

    /** 출발 지점에서 {@code maxDistanceBlocks} 이상 떨어졌는지 */
    public static boolean hasExceededDistance(Vec3 origin, Vec3 current, double maxDistanceBlocks) {
        // Inclusive: a distance equal to maxDistanceBlocks already counts as exceeded.
        return origin.m_82554_(current) >= maxDistanceBlocks;
    }

    /** 청크 수를 블록 거리로 환산 (16블록 = 1청크 기준) */
    public static double blocksFromChunks(int chunkCount) {
        // Negative counts give 0; 3 chunks give 48 blocks.
        return Math.max(0, chunkCount) * BLOCKS_PER_CHUNK;
    }

    static void tickAlongPath(Tracker tracker, ServerLevel level, SpecialEffectEntity entity, Vec3 flightDirection) {
        ChunkPos current = entity.m_146902_();
        Vec3 dir = normalizeDirection(flightDirection);

        // The current chunk is forced first, so it is held even when aheadChunks is 0.
        force(tracker, level, entity, current);

        Vec3 sample = entity.m_20182_();
        // Samples step 16 blocks along the normalized direction; with aheadChunks 2 the points 16
        // and 32 blocks ahead are forced, and a sample may land in an already-held chunk.
        for (int i = 1; i <= tracker.options.aheadChunks(); i++) {
            sample = sample.m_82549_(dir.m_82490_(BLOCKS_PER_CHUNK));
            force(tracker, level, entity, new ChunkPos(BlockPos.m_274446_(sample)));
        }

        // Forced chunks whose larger x/z chunk distance from the current chunk exceeds ahead +
        // trail are released.
        int retainRadius = tracker.options.retainRadius();
        Iterator<Long> iterator = tracker.forcedChunkKeys.iterator();
        while (iterator.hasNext()) {
            ChunkPos forced = new ChunkPos(iterator.next());
            int dx = Math.abs(forced.f_45578_ - current.f_45578_);
            int dz = Math.abs(forced.f_45579_ - current.f_45579_);
            if (Math.max(dx, dz) > retainRadius) {
                unforce(level, entity, forced);
                // Removing through the iterator keeps the loop valid while the set shrinks.
                iterator.remove();
            }
        }
    }

    static void releaseAll(Tracker tracker, ServerLevel level, SpecialEffectEntity entity) {
        for (Long key : tracker.forcedChunkKeys) {
            unforce(level, entity, new ChunkPos(key));
        }
        // Cleared after releasing, so isActive() turns false and a later tickAlongPath starts from
        // an empty set.
        tracker.forcedChunkKeys.clear();
    }

    private static void force(Tracker tracker, ServerLevel level, SpecialEffectEntity entity, ChunkPos pos) {
        long key = pos.m_45588_();
        // A chunk already held is not forced again until it has been unforced and dropped from the
        // set.
        if (!tracker.forcedChunkKeys.add(key)) {
            return;
        }
        // unforce passes the same mod id, owner entity and final flag, so it matches this ticket.
        ForgeChunkManager.forceChunk(level, "jujutsukaisenzone", entity, pos.f_45578_, pos.f_45579_, true, true);
    }

    private static void unforce(ServerLevel level, SpecialEffectEntity entity, ChunkPos pos) {
        ForgeChunkManager.forceChunk(level, "jujutsukaisenzone", entity, pos.f_45578_, pos.f_45579_, false, true);
    }

    private static Vec3 normalizeDirection(Vec3 direction) {
        // A near-zero direction falls back to +Z so ahead sampling still has a defined step.
        if (direction.m_82556_() < 1.0E-8) {
            return new Vec3(0.0, 0.0, 1.0);
        }
        return direction.m_82541_();
    }
}
