package com.caldanor.jujutsukaisenzone.quest.mainline.main_1_2;

import com.caldanor.jujutsukaisenzone.network.NetworkSenders;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestCodCaptionsS2CPacket;
import com.caldanor.jujutsukaisenzone.player.PlayerQuestData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

/**
 * Main 1.2의 마을 탐색 페이즈에서 플레이어가 집·랜드마크·마을 중심에 접근하거나
 * 마을 안의 컨테이너를 여는 순간, 해당 자막을 한 번씩 이벤트 구동으로 발화시킨다.
 *
 * BED(집) / BELL 없으면 LECTERN(랜드마크) / CENTER(중심 지표면) 의
 * fallback 으로 "접근 가능한 anchor" 를 보장한다. CENTER 는 항상 존재한다.
 */
public final class MainQuest12VillageTriggers {

    // 플레이어가 anchor 블록 중심에서 이 거리 안이면 발화한다.
    private static final double PROXIMITY_H = 4.5D;
    private static final double PROXIMITY_CENTER = 6.0D;

    // 자막 한 라인의 표시 시간.
    private static final int LINE_HOLD_TICKS = 70;
    // 발화 후 다음 발화까지 최소 간격.
    private static final int COOLDOWN_TICKS = 100;
    // 탐색 시작 직후 바로 발화하지 않도록 하는 최소 탐색 시간.
    private static final int MIN_EXPLORE_TICKS = 200;
    // 매 tick 이 아니라 5tick마다 거리 판정(가벼운 스캔).
    private static final int CHECK_INTERVAL = 5;
    // BED 후보는 마을 중심에서 이 거리 이상 떨어진 것을 우선 채택한다.
    private static final double MIN_HOUSE_DIST = 8.0D;

    private enum Kind {
        // 집의 베드 — 접근형.
        HOUSE("quest.jujutsukaisenzone.main_1_2.trigger.house"),
        // 마을 안 컨테이너를 여는 순간 발화.
        CONTAINER("quest.jujutsukaisenzone.main_1_2.trigger.container"),
        BELL("quest.jujutsukaisenzone.main_1_2.trigger.bell"),
        LECTERN("quest.jujutsukaisenzone.main_1_2.trigger.lectern"),
        // 마을 중심 지표면 — 위치형. 항상 존재하는 fallback.
        CENTER("quest.jujutsukaisenzone.main_1_2.trigger.center");

        private final String captionKey;

        Kind(String captionKey) {
            this.captionKey = captionKey;
        }
    }

    /** 마을에서 실제로 존재하는 fallback anchor 들. */
    private static final class Anchors {
        @Nullable BlockPos house;
        @Nullable BlockPos landmark;
        @Nullable Kind landmarkKind;
        @Nullable BlockPos center;
    }

    private static final class TriggerState {
        @Nullable BoundingBox bounds;
        @Nullable Vec3 villageCenter;
        /** begin 시 1회 스캔한 anchor 결과. */
        @Nullable Anchors anchors;
        // 누적 탐색 tick. MIN_EXPLORE_TICKS 이전 트리거는 무시한다.
        int exploreTicks;
        // 비트플래그 — Kind.ordinal() 비트를 켜며 각 트리거를 1회만 발화한다.
        int firedMask;
        int cooldownTicks;

        boolean isFired(Kind kind) {
            // Each Kind's ordinal is its bit index, so the bits follow enum order. Five kinds use
            // bits 0 to 4, and an int holds at most 32.
            return (firedMask & (1 << kind.ordinal())) != 0;
        }

        void setFired(Kind kind) {
            firedMask |= (1 << kind.ordinal());
        }
    }

    private static final Map<UUID, TriggerState> STATES = new ConcurrentHashMap<>();

    private MainQuest12VillageTriggers() {
    }

    // ---- 생명주기 --------------------------------------------------------

    /** 탐색 페이즈 시작 시 호출. 마을 anchor 를 스캔해 상태를 만든다. */
    public static void begin(ServerPlayer player, BoundingBox box, Vec3 villageCenter) {
        if (!isActiveQuest(player)) {
            return;
        }
        TriggerState state = new TriggerState();
        state.bounds = box;
        state.villageCenter = villageCenter;
        state.anchors = scanAnchors(player.m_284548_(), box, villageCenter);
        // Calling begin again replaces the state, which clears the fired flags, the cooldown and
        // the explore time.
        STATES.put(player.m_20148_(), state);
    }

    /** 플레이어 틱마다 누적 탐색 tick 과 함께 호출. */
    public static void tick(ServerPlayer player, int exploreTicks) {
        TriggerState s = STATES.get(player.m_20148_());
        if (s == null) {
            return;
        }
        // Stored before the gate so that onContainerOpen sees the current explore time even while
        // this method returns early.
        s.exploreTicks = exploreTicks;
        if (!isActiveQuest(player) || exploreTicks < MIN_EXPLORE_TICKS) {
            // 진입 직후 어색하게 발화하지 않도록, 또 퀘스트 밖이면 잠든다.
            return;
        }
        if (s.anchors == null) {
            return;
        }
        // The cooldown runs only while the quest is active and past MIN_EXPLORE_TICKS. Outside
        // that, it stays frozen.
        if (s.cooldownTicks > 0) {
            s.cooldownTicks--;
        }
        // Cooldown counts down on every active tick above, but anchors are measured only when
        // player.f_19797_ is a multiple of CHECK_INTERVAL. After a 100-tick cooldown, the next
        // check is the first multiple of 5.
        if (player.f_19797_ % CHECK_INTERVAL != 0 || s.cooldownTicks > 0) {
            return;
        }
        Anchors a = s.anchors;
        if (a.house != null && !s.isFired(Kind.HOUSE)) {
            tryProximity(player, s, Kind.HOUSE, a.house, PROXIMITY_H);
        }
        // pickLandmark sets landmark and landmarkKind together. Both stay null when the village
        // has no bell and no lectern.
        if (a.landmark != null && a.landmarkKind != null && !s.isFired(a.landmarkKind)) {
            tryProximity(player, s, a.landmarkKind, a.landmark, PROXIMITY_H);
        }
        // scanAnchors always sets center, so this anchor exists whenever anchors does.
        if (a.center != null && !s.isFired(Kind.CENTER)) {
            tryProximity(player, s, Kind.CENTER, a.center, PROXIMITY_CENTER);
        }
    }

    /** 컨테이너가 열릴 때 호출 — 탐색 페이즈의 마을 안에서만 발화한다. */
    public static void onContainerOpen(ServerPlayer player, BlockPos pos) {
        if (!isActiveQuest(player) || !MainQuest12Anomaly.isExplorePhase(player)) {
            return;
        }
        TriggerState s = STATES.get(player.m_20148_());
        // No state means begin was never called or clear has already run. CONTAINER, like every
        // kind, fires at most once per begin.
        if (s == null || s.bounds == null || s.isFired(Kind.CONTAINER)) {
            return;
        }
        if (s.exploreTicks < MIN_EXPLORE_TICKS) {
            return;
        }
        // 마을 밖 컨테이너는 무시하도록 AABB 로 좁힌다.
        if (!s.bounds.m_71051_(pos)) {
            return;
        }
        fire(player, s, Kind.CONTAINER);
    }

    /** 플레이어의 트리거 상태를 제거한다. */
    public static void clear(ServerPlayer player) {
        STATES.remove(player.m_20148_());
    }

    // ---- 내부 ------------------------------------------------------------

    private static boolean isActiveQuest(ServerPlayer player) {
        return "main_1_2".equals(PlayerQuestData.getTrackedId(player))
                && !PlayerQuestData.isCompleted(player, "main_1_2");
    }

    private static void tryProximity(ServerPlayer player, TriggerState s, Kind kind, BlockPos anchor, double hRadius) {
        double dx = player.m_20185_() - (anchor.m_123341_() + 0.5D);
        double dy = player.m_20186_() - (anchor.m_123342_() + 0.5D);
        double dz = player.m_20189_() - (anchor.m_123343_() + 0.5D);
        // This is the squared 3D distance to the block centre, compared with the squared radius so
        // no sqrt is needed. 4.5 blocks gives 20.25 and 6.0 gives 36, and height difference counts
        // too.
        double h = dx * dx + dy * dy + dz * dz;
        if (h <= hRadius * hRadius) {
            fire(player, s, kind);
        }
    }

    private static void fire(ServerPlayer player, TriggerState s, Kind kind) {
        if (s.isFired(kind)) {
            return;
        }
        s.setFired(kind);
        s.cooldownTicks = COOLDOWN_TICKS;
        NetworkSenders.toPlayer(player, SyncQuestCodCaptionsS2CPacket.playUniform(
                new String[]{kind.captionKey}, 0, LINE_HOLD_TICKS));
    }

    /** 마을 AABB 를 (강제 로드로) 스캔해 fallback anchor 들을 1회 수집한다. */
    private static Anchors scanAnchors(ServerLevel level, BoundingBox box, Vec3 villageCenter) {
        // Chunks are requested over the same range the loop below reads. This whole scan runs
        // once, inside begin.
        forceChunks(level, box);
        List<BlockPos> beds = new ArrayList<>();
        List<BlockPos> bells = new ArrayList<>();
        List<BlockPos> lecterns = new ArrayList<>();
        // The arithmetic shift turns block coordinates into chunk coordinates and floors
        // negatives: x = -1 gives chunk -1, and x = -17 gives -2.
        int minCx = box.m_162395_() >> 4;
        int maxCx = box.m_162399_() >> 4;
        int minCz = box.m_162398_() >> 4;
        int maxCz = box.m_162401_() >> 4;
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                LevelChunk chunk = level.m_6325_(cx, cz);
                collectBlocksInChunk(level, chunk, box, beds, bells, lecterns);
            }
        }
        Anchors a = new Anchors();
        a.house = pickHouseBed(beds, villageCenter);
        pickLandmark(a, bells, lecterns, villageCenter);
        a.center = centerSurface(level, villageCenter);
        return a;
    }

    /** Bed/Bell/Lectern 블록 좌표를 청크 단위 순회로 모은다. */
    private static void collectBlocksInChunk(ServerLevel level, LevelChunk chunk, BoundingBox box,
                                             List<BlockPos> beds, List<BlockPos> bells, List<BlockPos> lecterns) {
        int baseX = chunk.m_7697_().m_45604_();
        int baseZ = chunk.m_7697_().m_45605_();
        // The box is clipped to the level's vertical range. The upper level value is reduced by
        // one, so it is treated as exclusive.
        int minY = Math.max(box.m_162396_(), level.m_141937_());
        int maxY = Math.min(box.m_162400_(), level.m_151558_() - 1);
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int wx = baseX + x;
                int wz = baseZ + z;
                // Edge chunks reach past the box, so columns outside its X/Z range are skipped.
                if (wx < box.m_162395_() || wx > box.m_162399_()
                        || wz < box.m_162398_() || wz > box.m_162401_()) {
                    continue;
                }
                for (int y = minY; y <= maxY; y++) {
                    // Every block of every column in the box is read, so a 64×64 box over 80 Y
                    // levels is 327,680 lookups.
                    BlockState state = chunk.m_8055_(new BlockPos(wx, y, wz));
                    // A bed occupies two blocks, so both halves are collected and either one can
                    // become the house anchor.
                    if (state.m_60734_() instanceof BedBlock) {
                        beds.add(new BlockPos(wx, y, wz));
                    } else if (state.m_60734_() instanceof BellBlock) {
                        bells.add(new BlockPos(wx, y, wz));
                    } else if (state.m_60734_() instanceof LecternBlock) {
                        lecterns.add(new BlockPos(wx, y, wz));
                    }
                }
            }
        }
    }

    /**
     * 마을 중심 거리가 충분히 먼 베드 중 가장 먼 것을 집의 베드로 뽑는다.
     * 그런 베드가 없으면 첫 번째 베드로 폴백.
     */
    @Nullable
    private static BlockPos pickHouseBed(List<BlockPos> beds, Vec3 villageCenter) {
        if (beds.isEmpty()) {
            return null;
        }
        // Beds closer than MIN_HOUSE_DIST horizontally are dropped, and the farthest remaining bed
        // wins. If every bed is close, the first in scan order is used: lowest chunk X, then chunk
        // Z, then x, z, y.
        return beds.stream()
                .filter(p -> horizontalDist(p, villageCenter) >= MIN_HOUSE_DIST)
                .max(Comparator.comparingDouble(p -> horizontalDist(p, villageCenter)))
                .orElse(beds.get(0));
    }

    /** Bell 우선, 없으면 Lectern — 중심에서 가장 가까운 위치형 랜드마크. */
    private static void pickLandmark(Anchors a, List<BlockPos> bells, List<BlockPos> lecterns, Vec3 villageCenter) {
        if (!bells.isEmpty()) {
            a.landmark = bells.stream()
                    .min(Comparator.comparingDouble(p -> horizontalDist(p, villageCenter)))
                    .orElse(null);
            a.landmarkKind = Kind.BELL;
            return;
        }
        if (!lecterns.isEmpty()) {
            a.landmark = lecterns.stream()
                    .min(Comparator.comparingDouble(p -> horizontalDist(p, villageCenter)))
                    .orElse(null);
            a.landmarkKind = Kind.LECTERN;
        }
    }

    /** 마을 중심 좌표의 MOTION_BLOCKING(LEAVES 제외) 표면. 위치형 절대 fallback. */
    private static BlockPos centerSurface(ServerLevel level, Vec3 villageCenter) {
        // floor is used rather than a plain cast so negative coordinates round down: -0.3 becomes
        // -1, not 0.
        int x = (int) Math.floor(villageCenter.f_82479_);
        int z = (int) Math.floor(villageCenter.f_82481_);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new BlockPos(x, y, z);
    }

    private static double horizontalDist(BlockPos p, Vec3 c) {
        // Distance is measured from the block centre and ignores Y.
        double dx = p.m_123341_() + 0.5D - c.f_82479_;
        double dz = p.m_123343_() + 0.5D - c.f_82481_;
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static void forceChunks(ServerLevel level, BoundingBox box) {
        int minCx = box.m_162395_() >> 4;
        int maxCx = box.m_162399_() >> 4;
        int minCz = box.m_162398_() >> 4;
        int maxCz = box.m_162401_() >> 4;
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                level.m_6522_(cx, cz, ChunkStatus.f_62326_, true);
            }
        }
    }
}
