/*
 * Builds a fixed-radius spherical barrier around a point for one owner, lays its shell layer by
 * layer from the bottom, then starts a round that moves each faction player to that faction's
 * wedge, and finally tears everything down. The static methods delegate to one private engine,
 * which keeps a per-dimension list pairing the public TengenWedgeBarrier record with the base
 * class's BarrierInstance. The instance owns the shell list and the expansion progress, and
 * syncFromInstance copies that progress into the record. Calls must come in order: setup, then
 * tickLevel every tick until expansion ends, then start, then close, which restores respawn points
 * and removes wedges, spawn points and shell blocks.
 */
package com.caldanor.jujutsukaisenzone.gameplay;

import com.caldanor.jujutsukaisenzone.entity.WedgeEntity;
import com.caldanor.jujutsukaisenzone.player.PlayerFactionData;
import com.caldanor.jujutsukaisenzone.technique.barrier.AbstractBarrierTechnique;
import com.caldanor.jujutsukaisenzone.technique.barrier.ExpansionAnimationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 天元之楔结界：半径 128 的球形结界，自下而上逐层构建。
 * <p>
 * 生命周期：
 * <ol>
 *   <li>构建结界（{@link #setup}），每 tick 推进构建（{@link #tickLevel}）</li>
 *   <li>结界内楔 NPC 数量足够、三阵营楔 NPC 齐全且生成点足够时可开始（{@link #start}）</li>
 *   <li>开始后将结界内三阵营玩家传送到对应阵营的楔 NPC 旁</li>
 *   <li>释放者关闭结界（{@link #close}），移除结界内楔 NPC 并隐藏记分板</li>
 * </ol>
 */
public final class TengenWedgeBarrierLogic {
    /**
     * 天元之楔结界半径
     */
    public static final int BARRIER_RADIUS = 128;
    /**
     * 开始天元之楔所需的最少结界内楔 NPC 数量
     */
    public static final int MIN_WEDGES_REQUIRED = 3;
    /** 传送至楔 NPC 后，位置朝向结界外侧偏移的水平距离。 */
    private static final double TELEPORT_OFFSET = 2.5D;

    /**
     * The only engine instance. Every static method goes through it, so its dimension-keyed map is
     * all the barrier state there is.
     */
    private static final BarrierEngine ENGINE = new BarrierEngine();

    private TengenWedgeBarrierLogic() {
    }

    /**
     * Registers a new barrier each time the shell list is non-empty, even if the owner already has
     * one. It returns false only when buildHollowSpherePositions yields nothing.
     */
    public static boolean setup(ServerLevel level, BlockPos center, ServerPlayer owner) {
        return ENGINE.beginSetup(level, center, owner);
    }

    /**
     * Call this for each level on every server tick, or expansion never advances. Levels with no
     * barriers return at once.
     */
    public static void tickLevel(ServerLevel level) {
        ENGINE.tickLevel(level);
    }

    /**
     * Counts only barriers whose expansion has finished. A half-built shell never reports a
     * position as inside.
     */
    public static boolean isPositionInside(ServerLevel level, BlockPos pos) {
        return ENGINE.isPositionInside(level, pos);
    }

    /**
     * Non-null only for a barrier the player owns that is fully built, still PREPARING, and
     * contains the player's current position.
     */
    @Nullable
    public static TengenWedgeBarrier findOwnedBarrierInside(ServerPlayer player) {
        return ENGINE.findOwnedBarrierInside(player);
    }

    /**
     * 关闭该玩家在当前维度拥有的所有天元之楔结界。
     */
    public static boolean close(ServerPlayer owner) {
        // Closes every barrier the owner has in the owner's current dimension, whatever its state
        // and wherever the owner stands.
        return ENGINE.closeOwnedBarriers(owner);
    }

    /**
     * 开始天元之楔：需结界内楔 NPC 数量足够、三阵营楔 NPC 齐全且生成点足够。
     * 成功后传送所有结界内三阵营玩家至对应阵营楔 NPC 处并记录参与者。
     */
    public static TengenWedgeStartResult start(ServerPlayer owner) {
        return ENGINE.startBarrier(owner);
    }

    @Nullable
    public static TengenWedgeBarrier findParticipantBarrierInside(ServerPlayer player) {
        return ENGINE.findParticipantBarrierInside(player);
    }

    public static List<String> collectTeammateNames(ServerPlayer player, TengenWedgeBarrier barrier) {
        return ENGINE.collectTeammateNames(player, barrier);
    }

    /**
     * 在结界内查找指定阵营的存活楔 NPC。
     */
    @Nullable
    public static WedgeEntity findWedgeByFactionInBarrier(ServerLevel level, TengenWedgeBarrier barrier, String factionId) {
        // Non-playable faction ids return null before any entity query runs.
        if (!WedgeEntity.isPlayableFaction(factionId)) {
            return null;
        }
        // Squared in double, so later comparisons need no square root.
        double radiusSquared = (double) barrier.getRadius() * barrier.getRadius();
        BlockPos center = barrier.getCenter();
        // Adds 0.5 so the sphere is measured from the middle of the center block, matching
        // isInsideBarrier.
        double cx = center.m_123341_() + 0.5D;
        double cy = center.m_123342_() + 0.5D;
        double cz = center.m_123343_() + 0.5D;
        int radius = barrier.getRadius();
        // A cube query first narrows the candidates; the sphere test below then drops wedges in
        // the cube's corners.
        AABB bounds = new AABB(cx - radius, cy - radius, cz - radius, cx + radius, cy + radius, cz + radius);

        // Returns the first matching wedge in query order. With two wedges of the same faction,
        // either one may be chosen.
        for (WedgeEntity wedge : level.m_6443_(WedgeEntity.class, bounds, LivingEntity::m_6084_)) {
            if (factionId.equals(wedge.getFactionId()) && isInsideSphere(wedge.m_20182_(), cx, cy, cz, radiusSquared)) {
                return wedge;
            }
        }
        return null;
    }

    public static boolean hasAllFactionWedgesInBarrier(ServerLevel level, TengenWedgeBarrier barrier) {
        // Each call runs its own entity query, so this scans the area three times. Any missing
        // faction short-circuits the rest.
        return findWedgeByFactionInBarrier(level, barrier, "sorcerer") != null
                && findWedgeByFactionInBarrier(level, barrier, "curse_user") != null
                && findWedgeByFactionInBarrier(level, barrier, "curse_spirit") != null;
    }

    /**
     * 计算传送目标位置：楔 NPC 当前位置沿水平方向朝结界外侧偏移。
     */
    static Vec3 computeTeleportSpotNearWedge(TengenWedgeBarrier barrier, WedgeEntity wedge) {
        BlockPos center = barrier.getCenter();
        // dx and dz are horizontal offsets from the center block's middle; height is ignored.
        double dx = wedge.m_20185_() - (center.m_123341_() + 0.5D);
        double dz = wedge.m_20189_() - (center.m_123343_() + 0.5D);
        Vec3 outward;
        // If the wedge is within 0.1 blocks horizontally of the center, normalizing would be
        // unstable, so +x is used instead. For example, a spot 0.05 blocks off gives 0.0025 <
        // 0.01, so the player lands 2.5 blocks along +x.
        if (dx * dx + dz * dz < 0.01D) {
            outward = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            outward = new Vec3(dx, 0.0D, dz).m_82541_();
        }
        // Example: center block x=0, z=0 and wedge at (3.5, y, 4.5) give dx=3, dz=4, unit (0.6, 0,
        // 0.8), offset (1.5, 0, 2.0), so the spot is (5.0, y, 6.5) at the wedge's own height.
        return wedge.m_20182_().m_82549_(outward.m_82490_(TELEPORT_OFFSET));
    }

    /**
     * 移除结界内所有楔 NPC（仅限楔 NPC 身份）。
     */
    public static void removeWedgesInside(ServerLevel level, TengenWedgeBarrier barrier) {
        // Removes every wedge in the sphere regardless of faction, including wedges that were not
        // used by start.
        double radiusSquared = (double) barrier.getRadius() * barrier.getRadius();
        BlockPos center = barrier.getCenter();
        double cx = center.m_123341_() + 0.5D;
        double cy = center.m_123342_() + 0.5D;
        double cz = center.m_123343_() + 0.5D;
        int radius = barrier.getRadius();
        AABB bounds = new AABB(cx - radius, cy - radius, cz - radius, cx + radius, cy + radius, cz + radius);

        for (WedgeEntity wedge : level.m_6443_(WedgeEntity.class, bounds, LivingEntity::m_6084_)) {
            if (isInsideSphere(wedge.m_20182_(), cx, cy, cz, radiusSquared)) {
                wedge.m_146870_();
            }
        }
    }

    /**
     * Counts wedges of any faction. Three wedges of one faction pass this check, and
     * hasAllFactionWedgesInBarrier rejects them afterwards.
     */
    public static int countWedgesInside(ServerLevel level, BlockPos center, int radius) {
        double radiusSquared = (double) radius * radius;
        double cx = center.m_123341_() + 0.5D;
        double cy = center.m_123342_() + 0.5D;
        double cz = center.m_123343_() + 0.5D;
        AABB bounds = new AABB(cx - radius, cy - radius, cz - radius, cx + radius, cy + radius, cz + radius);
        int count = 0;
        for (WedgeEntity wedge : level.m_6443_(WedgeEntity.class, bounds, LivingEntity::m_6084_)) {
            if (isInsideSphere(wedge.m_20182_(), cx, cy, cz, radiusSquared)) {
                count++;
            }
        }
        return count;
    }

    static boolean isInsideSphere(Vec3 pos, double cx, double cy, double cz, double radiusSquared) {
        double dx = pos.f_82479_ - cx;
        double dy = pos.f_82480_ - cy;
        double dz = pos.f_82481_ - cz;
        // The test is strict. With radius 128, a point exactly 128 blocks away gives 16384, which
        // is not < 16384, so it counts as outside.
        return dx * dx + dy * dy + dz * dz < radiusSquared;
    }

    /**
     * 天元之楔结界实例（运行时状态）。
     */
    public static final class TengenWedgeBarrier {
        private final UUID ownerUuid;
        private final net.minecraft.resources.ResourceKey<Level> dimension;
        private final BlockPos center;
        private final int radius;
        /**
         * Size of the sorted shell list. It is the denominator for the completion percent.
         */
        private final int totalShellBlocks;
        /**
         * Mirrors the instance's progress. It changes only through syncExpansionState, so it can
         * lag the instance until the next sync.
         */
        private int expansionProgress;
        private boolean expanding;
        /**
         * Starts as PREPARING. In this file it only moves to IN_PROGRESS, in startBarrier, and is
         * never set back.
         */
        private TengenWedgeBarrierState state = TengenWedgeBarrierState.PREPARING;
        /**
         * UUIDs of players teleported by start. Emptied on teardown after their respawn points are
         * restored.
         */
        private final Set<UUID> participants = new HashSet<>();
        /** Each participant's respawn point from before startBarrier forced it, put back on close. */
        private final Map<UUID, RespawnPoint> previousRespawns = new HashMap<>();

        /**
         * Snapshot of the respawn settings, taken just before start overwrites them.
         */
        private record RespawnPoint(net.minecraft.resources.ResourceKey<Level> dimension, @Nullable BlockPos pos,
                                    float angle, boolean forced) {
        }

        /**
         * Private, so only the engine creates records. Progress and expanding are updated later by
         * syncExpansionState.
         */
        private TengenWedgeBarrier(UUID ownerUuid, net.minecraft.resources.ResourceKey<Level> dimension, BlockPos center,
                                   int radius, int totalShellBlocks, int expansionProgress, boolean expanding) {
            this.ownerUuid = ownerUuid;
            this.dimension = dimension;
            this.center = center;
            this.radius = radius;
            this.totalShellBlocks = totalShellBlocks;
            this.expansionProgress = expansionProgress;
            this.expanding = expanding;
        }

        public UUID getOwnerUuid() {
            return ownerUuid;
        }

        public net.minecraft.resources.ResourceKey<Level> getDimension() {
            return dimension;
        }

        public BlockPos getCenter() {
            return center;
        }

        public int getRadius() {
            return radius;
        }

        public boolean isExpanding() {
            return expanding;
        }

        public int getCompletionPercent() {
            // Guards against division by zero when there are no shell blocks.
            if (totalShellBlocks <= 0) {
                return 0;
            }
            // Example: 333 of 1000 blocks gives 33.3, which rounds to 33. finishBarrier sets
            // progress to the full size, so a finished barrier reads 100.
            return (int) Math.round(100.0D * expansionProgress / totalShellBlocks);
        }

        public TengenWedgeBarrierState getState() {
            return state;
        }

        void setState(TengenWedgeBarrierState state) {
            this.state = state;
        }

        public Set<UUID> getParticipants() {
            // A read-only view. Changes go through the package-private methods below.
            return Collections.unmodifiableSet(participants);
        }

        boolean addParticipant(UUID playerId) {
            // Returns false when the player is already listed.
            return this.participants.add(playerId);
        }

        void clearParticipants() {
            this.participants.clear();
        }

        boolean isParticipant(UUID playerId) {
            return this.participants.contains(playerId);
        }

        /**
         * Called only from ManagedBarrier.syncFromInstance.
         */
        void syncExpansionState(int progress, boolean expanding) {
            this.expansionProgress = progress;
            this.expanding = expanding;
        }
    }

    /**
     * Reuses the base class's sphere building, block restoring and batch size, but players can
     * never cast it: canCast is false and every cost is zero.
     */
    private static final class BarrierEngine extends AbstractBarrierTechnique {
        /**
         * A concurrent map of copy-on-write lists. Ticking and lookups iterate a snapshot while
         * close removes entries from the same list.
         */
        private final ConcurrentMap<net.minecraft.resources.ResourceKey<Level>, CopyOnWriteArrayList<ManagedBarrier>> activeBarriers =
                new ConcurrentHashMap<>();

        boolean beginSetup(ServerLevel level, BlockPos center, ServerPlayer owner) {
            // Uses the fixed radius; the owner's position plays no part in the shape.
            List<BlockPos> shellBlocks = buildHollowSpherePositions(center, BARRIER_RADIUS);
            if (shellBlocks.isEmpty()) {
                return false;
            }
            // 自下而上排序。
            shellBlocks = sortShellBottomUp(shellBlocks, center);
            Map<BlockPos, BlockState> removedBlocks = new HashMap<>();
            BarrierInstance instance = new BarrierInstance(
                    level.m_46472_(),
                    shellBlocks,
                    removedBlocks,
                    center,
                    BARRIER_RADIUS,
                    true,
                    10,
                    0,
                    true,
                    0,
                    0
            );
            // Given the same shell size as the instance, so the record's percent matches the
            // instance's progress.
            TengenWedgeBarrier record = new TengenWedgeBarrier(owner.m_20148_(), level.m_46472_(), center,
                    BARRIER_RADIUS, shellBlocks.size(), 0, true);
            // Barriers are grouped by the level's dimension key; the list for a dimension is
            // created on first use.
            activeBarriers.computeIfAbsent(level.m_46472_(), key -> new CopyOnWriteArrayList<>())
                    .add(new ManagedBarrier(record, instance));
            owner.m_5661_(Component.m_237113_("天元之楔结界构建中（半径 " + BARRIER_RADIUS + "）")
                    .m_130940_(ChatFormatting.AQUA), true);
            return true;
        }

        void tickLevel(ServerLevel level) {
            CopyOnWriteArrayList<ManagedBarrier> barriers = activeBarriers.get(level.m_46472_());
            if (barriers == null || barriers.isEmpty()) {
                return;
            }
            // Finished barriers stay in the list, untouched, until closed.
            for (ManagedBarrier managed : barriers) {
                if (managed.instance.isExpanding()) {
                    tickExpand(level, managed);
                }
            }
        }

        @Nullable
        TengenWedgeBarrier findOwnedBarrierInside(ServerPlayer player) {
            CopyOnWriteArrayList<ManagedBarrier> barriers = activeBarriers.get(player.m_284548_().m_46472_());
            if (barriers == null || barriers.isEmpty()) {
                return null;
            }
            Vec3 pos = player.m_20182_();
            for (ManagedBarrier managed : barriers) {
                TengenWedgeBarrier record = managed.record;
                if (record.getOwnerUuid().equals(player.m_20148_())
                        && !record.isExpanding()
                        && record.getState() == TengenWedgeBarrierState.PREPARING
                        && isInsideBarrier(pos, record)) {
                    return record;
                }
            }
            return null;
        }

        TengenWedgeStartResult startBarrier(ServerPlayer owner) {
            // findOwnedBarrierInside excludes expanding and in-progress barriers, so those are looked
            // up separately to report STILL_EXPANDING or ALREADY_STARTED.
            TengenWedgeBarrier barrier = findOwnedBarrierInside(owner);
            if (barrier == null) {
                // Only reached when the strict lookup failed. This fallback ignores state and
                // expansion, so the checks below can say why start is not possible.
                barrier = findAnyOwnedBarrierInside(owner);
            }
            if (barrier == null) {
                return TengenWedgeStartResult.NOT_INSIDE;
            }
            if (barrier.isExpanding()) {
                return TengenWedgeStartResult.STILL_EXPANDING;
            }
            if (barrier.getState() == TengenWedgeBarrierState.IN_PROGRESS) {
                return TengenWedgeStartResult.ALREADY_STARTED;
            }

            ServerLevel level = owner.m_284548_();
            // Checks run in a fixed order: wedge count, then faction coverage, then spawn points.
            // The first one that fails is the result reported.
            int wedgeCount = countWedgesInside(level, barrier.getCenter(), barrier.getRadius());
            if (wedgeCount < MIN_WEDGES_REQUIRED) {
                return TengenWedgeStartResult.NOT_ENOUGH_WEDGES;
            }
            if (!hasAllFactionWedgesInBarrier(level, barrier)) {
                return TengenWedgeStartResult.MISSING_FACTION_WEDGE;
            }
            int spawnCount = TengenWedgeCurseSpiritSpawns.countForBarrier(barrier);
            // At least six curse-spirit spawn points must be registered for this barrier.
            if (spawnCount < 6) {
                return TengenWedgeStartResult.NOT_ENOUGH_SPAWNS;
            }

            // The state is set before any teleport. Any later start reports ALREADY_STARTED, even
            // if no player was moved.
            barrier.setState(TengenWedgeBarrierState.IN_PROGRESS);
            int teleported = 0;
            // Only players inside the sphere with a playable faction and a wedge of that faction
            // are moved. Everyone else is skipped without a message.
            for (ServerPlayer player : level.m_6907_()) {
                if (!isInsideBarrier(player.m_20182_(), barrier)) {
                    continue;
                }
                String factionId = PlayerFactionData.getFactionId(player);
                if (!WedgeEntity.isPlayableFaction(factionId)) {
                    continue;
                }
                WedgeEntity wedge = findWedgeByFactionInBarrier(level, barrier, factionId);
                if (wedge == null) {
                    continue;
                }
                Vec3 spot = computeTeleportSpotNearWedge(barrier, wedge);
                player.m_264318_(level, spot.f_82479_, spot.f_82480_, spot.f_82481_,
                        Collections.emptySet(), player.m_146908_(), player.m_146909_());
                BlockPos respawnPos = BlockPos.m_274446_(spot);
                // The old respawn point is saved before the forced one is set, so closing can put
                // it back.
                barrier.previousRespawns.put(player.m_20148_(), new TengenWedgeBarrier.RespawnPoint(
                        player.m_8963_(), player.m_8961_(), player.m_8962_(), player.m_8964_()));
                // Forces the respawn to the block containing the teleport spot, in this level's
                // dimension.
                player.m_9158_(level.m_46472_(), respawnPos, player.m_146908_(), true, true);
                barrier.addParticipant(player.m_20148_());
                TengenWedgeScoreboard.hide(player);
                TengenWedgeScoreboard.updateTeammates(player, collectTeammateNames(player, barrier));
                TengenWedgeIntroMessage.sendToParticipant(player, factionId);
                teleported++;
            }

            owner.m_5661_(Component.m_237113_("天元之楔已开始（状态：进行中，传送 " + teleported + " 名阵营玩家）")
                    .m_130940_(ChatFormatting.GOLD), true);
            return TengenWedgeStartResult.SUCCESS;
        }

        @Nullable
        private TengenWedgeBarrier findAnyOwnedBarrierInside(ServerPlayer player) {
            CopyOnWriteArrayList<ManagedBarrier> barriers = activeBarriers.get(player.m_284548_().m_46472_());
            if (barriers == null) {
                return null;
            }
            for (ManagedBarrier managed : barriers) {
                if (managed.record.getOwnerUuid().equals(player.m_20148_())
                        && isInsideBarrier(player.m_20182_(), managed.record)) {
                    return managed.record;
                }
            }
            return null;
        }

        @Nullable
        TengenWedgeBarrier findParticipantBarrierInside(ServerPlayer player) {
            CopyOnWriteArrayList<ManagedBarrier> barriers = activeBarriers.get(player.m_284548_().m_46472_());
            if (barriers == null || barriers.isEmpty()) {
                return null;
            }
            Vec3 pos = player.m_20182_();
            for (ManagedBarrier managed : barriers) {
                TengenWedgeBarrier record = managed.record;
                if (record.getState() == TengenWedgeBarrierState.IN_PROGRESS
                        && !record.isExpanding()
                        && record.isParticipant(player.m_20148_())
                        && isInsideBarrier(pos, record)) {
                    return record;
                }
            }
            return null;
        }

        List<String> collectTeammateNames(ServerPlayer player, TengenWedgeBarrier barrier) {
            // A non-playable faction gets an empty immutable list; otherwise a new sortable list
            // is returned.
            String factionId = PlayerFactionData.getFactionId(player);
            if (!WedgeEntity.isPlayableFaction(factionId)) {
                return List.of();
            }
            List<String> names = new ArrayList<>();
            for (UUID participantId : barrier.getParticipants()) {
                if (participantId.equals(player.m_20148_())) {
                    continue;
                }
                // Participants who are offline resolve to null and are left out. So are those
                // whose faction no longer matches.
                ServerPlayer teammate = player.f_8924_.m_6846_().m_11259_(participantId);
                if (teammate != null && factionId.equals(PlayerFactionData.getFactionId(teammate))) {
                    names.add(teammate.m_6302_());
                }
            }
            // Sorted case-insensitively, so the order does not depend on the order participants
            // were added in.
            names.sort(String::compareToIgnoreCase);
            return names;
        }

        boolean closeOwnedBarriers(ServerPlayer owner) {
            ServerLevel level = owner.m_284548_();
            CopyOnWriteArrayList<ManagedBarrier> barriers = activeBarriers.get(level.m_46472_());
            if (barriers == null || barriers.isEmpty()) {
                return false;
            }
            // Owned barriers are collected first so they can be dropped with one removeAll after
            // teardown.
            List<ManagedBarrier> owned = new ArrayList<>();
            for (ManagedBarrier managed : barriers) {
                if (managed.record.getOwnerUuid().equals(owner.m_20148_())) {
                    owned.add(managed);
                }
            }
            if (owned.isEmpty()) {
                return false;
            }
            for (ManagedBarrier managed : owned) {
                // 关闭前隐藏所有参与者的记分板
                for (UUID participantId : managed.record.getParticipants()) {
                    // Respawn points are restored before teardownBarrier, because teardown clears
                    // the participant set this loop reads.
                    ServerPlayer participant = level.m_7654_().m_6846_().m_11259_(participantId);
                    if (participant != null) {
                        TengenWedgeScoreboard.hide(participant);
                        // Back to the respawn point held before start forced one.
                        TengenWedgeBarrier.RespawnPoint previous = managed.record.previousRespawns.get(participantId);
                        participant.m_9158_(previous.dimension(), previous.pos(), previous.angle(), previous.forced(), false);
                    }
                }
                teardownBarrier(level, owner, managed);
            }
            // The dimension's entry is dropped once its list is empty, so tickLevel and lookups
            // return early.
            barriers.removeAll(owned);
            if (barriers.isEmpty()) {
                activeBarriers.remove(level.m_46472_());
            }
            // The owner's scoreboard is hidden even when the owner was not a participant.
            TengenWedgeScoreboard.hide(owner);
            owner.m_5661_(Component.m_237113_("天元之楔结界已关闭").m_130940_(ChatFormatting.YELLOW), true);
            return true;
        }

        /**
         * Order: participants cleared, then wedges removed, then spawn points removed, then the
         * base class restores the blocks recorded during expansion.
         */
        private void teardownBarrier(ServerLevel level, ServerPlayer owner, ManagedBarrier managed) {
            TengenWedgeBarrier record = managed.record;
            record.clearParticipants();
            removeWedgesInside(level, record);
            TengenWedgeCurseSpiritSpawns.removeForBarrier(record);
            clearBarrierInstance(owner, managed.instance);
        }

        boolean isPositionInside(ServerLevel level, BlockPos pos) {
            CopyOnWriteArrayList<ManagedBarrier> barriers = activeBarriers.get(level.m_46472_());
            if (barriers == null || barriers.isEmpty()) {
                return false;
            }
            // Uses the block's center point, matching how the barrier's own center is measured.
            Vec3 check = new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D);
            for (ManagedBarrier managed : barriers) {
                // Expanding barriers are skipped, so a barrier still being built neither counts as
                // containing a point nor blocks mob spawning.
                if (managed.record.isExpanding()) {
                    continue;
                }
                if (isInsideBarrier(check, managed.record)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Builds the sphere from the record's center and radius, for use with vector positions.
         */
        private static boolean isInsideBarrier(Vec3 pos, TengenWedgeBarrier record) {
            double cx = record.getCenter().m_123341_() + 0.5D;
            double cy = record.getCenter().m_123342_() + 0.5D;
            double cz = record.getCenter().m_123343_() + 0.5D;
            double radiusSquared = (double) record.getRadius() * record.getRadius();
            return isInsideSphere(pos, cx, cy, cz, radiusSquared);
        }

        private void tickExpand(ServerLevel level, ManagedBarrier managed) {
            BarrierInstance instance = managed.instance;
            List<BlockPos> allBlocks = instance.getShellBlocks();
            int currentProgress = instance.getExpansionProgress();
            // Covers progress already at the end, so the barrier is finished without placing
            // anything.
            if (currentProgress >= allBlocks.size()) {
                finishBarrier(level, managed);
                return;
            }

            // Example: on the first tick progress is 0 and the lowest shell y is 10. currentTopY
            // is 9 and targetY is 10, so only the bottom layer is placed. Later ticks allow one
            // layer above the last block placed.
            int currentTopY = currentProgress > 0 ? allBlocks.get(currentProgress - 1).m_123342_()
                    : allBlocks.get(0).m_123342_() - 1;
            int targetY = currentTopY + 1;

            BlockState shroud = getBarrierBlockState();
            int placedThisTick = 0;
            int newProgress = currentProgress;

            // Each tick is capped by BLOCKS_PER_BATCH and by targetY, so a wide layer spreads over
            // several ticks and the shell never climbs more than one layer per tick.
            while (newProgress < allBlocks.size() && placedThisTick < BLOCKS_PER_BATCH) {
                BlockPos pos = allBlocks.get(newProgress);
                if (pos.m_123342_() > targetY) {
                    break;
                }
                // A non-air block is recorded through rememberRemovedBlockForPos, then set to air,
                // before the shroud replaces it.
                if (!level.m_8055_(pos).m_60795_()) {
                    rememberRemovedBlockForPos(level, pos, instance);
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), BLOCK_UPDATE_FLAGS);
                }
                level.m_7731_(pos, shroud, BLOCK_UPDATE_FLAGS);
                placedThisTick++;
                newProgress++;
            }

            instance.setExpansionProgress(newProgress);
            // Copies the new progress into the record so the completion percent updates each tick.
            managed.syncFromInstance();
            // Finishes on the same tick the last block is placed, instead of waiting for the next
            // tick.
            if (newProgress >= allBlocks.size()) {
                finishBarrier(level, managed);
            }
        }

        private void finishBarrier(ServerLevel level, ManagedBarrier managed) {
            // Clearing expanding is what stops tickLevel from ticking this barrier again and lets
            // start and the lookups accept it.
            managed.instance.setExpanding(false);
            managed.instance.setExpansionProgress(managed.instance.getShellBlocks().size());
            managed.syncFromInstance();
            // The completion message goes only to an owner who is online; the barrier finishes
            // either way.
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(managed.record.getOwnerUuid());
            if (owner != null) {
                owner.m_5661_(Component.m_237113_("天元之楔结界构建完成").m_130940_(ChatFormatting.GREEN), true);
            }
        }

        /**
         * Pairs the public record with the base class's instance. The instance is the source of
         * truth for progress.
         */
        private static final class ManagedBarrier {
            final TengenWedgeBarrier record;
            final BarrierInstance instance;

            ManagedBarrier(TengenWedgeBarrier record, BarrierInstance instance) {
                this.record = record;
                this.instance = instance;
            }

            void syncFromInstance() {
                record.syncExpansionState(instance.getExpansionProgress(), instance.isExpanding());
            }
        }

        private List<BlockPos> sortShellBottomUp(List<BlockPos> shellBlocks, BlockPos center) {
            // 按 Y 排序，Y 相同按到中心的水平距离排序，形成自下而上构建效果。
            List<BlockPos> sorted = new ArrayList<>(shellBlocks);
            // Sorts by y, then by squared horizontal distance from the center. Example: on one
            // layer, an offset of (4, 0) with 16 comes before (3, 4) with 25.
            sorted.sort((a, b) -> {
                int yCompare = Integer.compare(a.m_123342_(), b.m_123342_());
                if (yCompare != 0) {
                    return yCompare;
                }
                // Squares of offsets up to the radius of 128 stay far below the int limit.
                int distA = (a.m_123341_() - center.m_123341_()) * (a.m_123341_() - center.m_123341_())
                        + (a.m_123343_() - center.m_123343_()) * (a.m_123343_() - center.m_123343_());
                int distB = (b.m_123341_() - center.m_123341_()) * (b.m_123341_() - center.m_123341_())
                        + (b.m_123343_() - center.m_123343_()) * (b.m_123343_() - center.m_123343_());
                return Integer.compare(distA, distB);
            });
            return sorted;
        }

        @Override
        protected int[] getRadiusValues() {
            return new int[] { BARRIER_RADIUS };
        }

        @Override
        protected int getDefaultRadiusTier() {
            return 0;
        }

        @Override
        protected int getMaxActiveBarrierCount() {
            // No cap on how many of these barriers can be active.
            return Integer.MAX_VALUE;
        }

        @Override
        protected double getMaintainCostBasePerSecond() {
            return 0.0D;
        }

        @Override
        protected double getMaintainCostPerRadiusPerSecond() {
            return 0.0D;
        }

        @Override
        protected ExpansionAnimationType getExpansionAnimationType() {
            return ExpansionAnimationType.BOTTOM_UP;
        }

        @Override
        public boolean canCast(net.minecraft.server.level.ServerPlayer player) {
            return false;
        }

        @Override
        protected int calculateExpansionCost(int tier) {
            return 0;
        }

        @Override
        protected net.minecraft.world.level.block.state.BlockState getBarrierBlockState() {
            return com.caldanor.jujutsukaisenzone.registry.ModBlocks.SHROUD_BLOCK.get()
                    .m_49966_();
        }

        @Override
        protected double getMaintainCostReduction(net.minecraft.server.level.ServerPlayer player) {
            return 0.0;
        }

        @Override
        public String getTechniqueType() {
            return "tengen_wedge";
        }

        @Override
        public void cast(net.minecraft.server.level.ServerPlayer player) {
        }

        @Override
        public void tickMaintain(net.minecraft.server.level.ServerPlayer player) {
        }

        @Override
        public boolean isPositionInBarrier(ServerLevel level, BlockPos pos) {
            return isPositionInside(level, pos);
        }

        @Override
        public boolean isPositionBlockingMobSpawn(ServerLevel level, BlockPos pos) {
            return isPositionInBarrier(level, pos);
        }

        @Override
        public void updateBarrierRules(net.minecraft.server.level.ServerPlayer player) {}

        @Override
        public void repairBarrierGaps(net.minecraft.server.level.ServerPlayer player) {}

        @Override
        public int adjustBarrierRadiusTier(net.minecraft.server.level.ServerPlayer player, int delta) {
            return 0;
        }
    }
}
