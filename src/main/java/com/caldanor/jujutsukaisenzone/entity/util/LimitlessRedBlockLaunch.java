/*
 * When an explosion's source is a SpecialEffectEntity running LimitlessRedArrowBehavior, this
 * class turns up to 32 open-sky surface blocks from the explosion's list into falling-block
 * entities flung outward. launchFromExplosion collects one topmost block per column with
 * collectSurfaceCandidates and orders them farthest-first. It spawns and tags each entity, gives
 * it the velocity from computeLaunchVelocity, and finally removes the launched positions from the
 * explosion's block list.
 */
package com.caldanor.jujutsukaisenzone.entity.util;

import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.entity.behavior.LimitlessRedArrowBehavior;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * 적(赤) 폭발에 휘말린 지표 블록을 낙하 블록 엔티티로 바꿔 폭발 중심 바깥쪽으로 튕겨 보낸다.
 * 폭발 중심에 가까울수록 더 빠르고 높게 날아간다.
 */
public final class LimitlessRedBlockLaunch {
    /** 원점과 블록 중심의 수평 거리(블록 단위)가 이 값 미만이면 임의 방향. */
    private static final double HORIZONTAL_DIR_EPSILON = 0.25D;

    private LimitlessRedBlockLaunch() {
    }

    public static boolean isRedExplosion(Explosion explosion) {
        if (explosion.m_253049_() instanceof SpecialEffectEntity entity) {
            return entity.getEffectBehavior() instanceof LimitlessRedArrowBehavior;
        }
        return false;
    }

    public static void launchFromExplosion(ServerLevel level, Explosion explosion, List<BlockPos> affectedBlocks) {
        Vec3 center = explosion.getPosition();
        // Radius 14 is the fallback when the source is not a Red arrow. Otherwise explosionPower()
        // serves as both the candidate radius and the speed falloff distance.
        float radius = 14.0F;
        if (explosion.m_253049_() instanceof SpecialEffectEntity entity
                && entity.getEffectBehavior() instanceof LimitlessRedArrowBehavior arrowBehavior) {
            radius = arrowBehavior.explosionPower();
        }

        List<BlockPos> candidates = collectSurfaceCandidates(level, center, radius, affectedBlocks);
        // Sorting by negated horizontal distance puts the farthest columns first, so when more
        // than 32 qualify, the outermost ones are launched.
        candidates.sort(Comparator.comparingDouble(pos -> -horizontalDistance(center, pos)));

        List<BlockPos> launched = new ArrayList<>();
        int count = 0;
        for (BlockPos pos : candidates) {
            if (count >= 32) {
                break;
            }
            BlockState state = level.m_8055_(pos);
            if (!isLaunchableState(level, pos, state)) {
                continue;
            }
            FallingBlockEntity flying = FallingBlockEntity.m_201971_(level, pos, state);
            if (flying == null) {
                continue;
            }
            Vec3 spawn = Vec3.m_82512_(pos);
            flying.m_6034_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
            flying.f_19854_ = spawn.f_82479_;
            flying.f_19855_ = spawn.f_82480_;
            flying.f_19856_ = spawn.f_82481_;
            // The debris tag marks these entities apart from the Blue-pulled blocks, which use
            // their own tag.
            flying.getPersistentData().m_128379_("jujutsukaisenzone_red_debris", true);
            flying.m_149656_(2.0F, 40);
            flying.m_20256_(computeLaunchVelocity(level, center, spawn, radius));
            launched.add(pos);
            count++;
        }
        // Only launched positions are removed. Candidates that were skipped or fell past the 32
        // cap stay in affectedBlocks.
        affectedBlocks.removeAll(launched);
    }

    private static List<BlockPos> collectSurfaceCandidates(ServerLevel level, Vec3 center, float radius, List<BlockPos> affectedBlocks) {
        Map<Long, BlockPos> topByColumn = new HashMap<>();
        for (BlockPos pos : affectedBlocks) {
            double horizontal = horizontalDistance(center, pos);
            // Columns closer than 1.5 horizontally to the center, or beyond the radius, are
            // excluded.
            if (horizontal < 1.5D || horizontal > radius) {
                continue;
            }
            BlockState state = level.m_8055_(pos);
            if (!isLaunchableState(level, pos, state) || !hasOpenSkyAbove(level, pos)) {
                continue;
            }
            long columnKey = columnKey(pos);
            BlockPos current = topByColumn.get(columnKey);
            // Only the highest qualifying block of each column is kept; an immutable copy is what
            // gets stored.
            if (current == null || pos.m_123342_() > current.m_123342_()) {
                topByColumn.put(columnKey, pos.m_7949_());
            }
        }
        return new ArrayList<>(topByColumn.values());
    }

    private static Vec3 computeLaunchVelocity(ServerLevel level, Vec3 center, Vec3 blockCenter, float radius) {
        Vec3 offset = blockCenter.m_82546_(center);
        // Only horizontal distance sets the direction. Below the epsilon, a random horizontal unit
        // vector is used, so blocks near the axis still fly sideways.
        double dist = offset.m_165924_();
        if (dist < HORIZONTAL_DIR_EPSILON) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            offset = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            dist = 1.0D;
        }
        Vec3 horizontalDir = new Vec3(offset.f_82479_ / dist, 0.0D, offset.f_82481_ / dist);
        // falloff uses the full 3D distance: it is 1 at the center and 0 at or beyond the radius.
        // For example, radius 14 and distance 7 give falloff 0.5, speed 2.8*(0.55+0.225)=2.17 and
        // up 1.15*0.75=0.8625.
        double falloff = 1.0D - Math.min(blockCenter.m_82554_(center) / radius, 1.0D);
        double speed = 2.8D * (0.55D + falloff * 0.45D);
        double up = 1.15D * (0.5D + falloff * 0.5D);
        double spread = 0.18D;
        // Sideways jitter is ±0.18, while vertical jitter runs from 0 to 0.18, so it only ever
        // adds lift.
        double vx = horizontalDir.f_82479_ * speed + Mth.m_216263_(level.f_46441_, -spread, spread);
        double vy = up + Mth.m_216263_(level.f_46441_, 0.0D, spread);
        double vz = horizontalDir.f_82481_ * speed + Mth.m_216263_(level.f_46441_, -spread, spread);
        return new Vec3(vx, vy, vz);
    }

    /**
     * A launchable state is not air, holds no fluid, has no block entity, and has a non-negative
     * destroy speed, which excludes unbreakable blocks.
     */
    private static boolean isLaunchableState(ServerLevel level, BlockPos pos, BlockState state) {
        return !state.m_60795_()
                && state.m_60819_().m_76178_()
                && !state.m_155947_()
                && state.m_60800_(level, pos) >= 0.0F;
    }

    /**
     * Scans upward to the level's maximum build height, and any non-air block disqualifies the
     * column, so low blocks cost a long scan.
     */
    private static boolean hasOpenSkyAbove(ServerLevel level, BlockPos pos) {
        BlockPos scan = pos.m_7494_();
        while (scan.m_123342_() < level.m_151558_()) {
            if (!level.m_8055_(scan).m_60795_()) {
                return false;
            }
            scan = scan.m_7494_();
        }
        return true;
    }

    /**
     * Y is zeroed so that every block in a column shares one key.
     */
    private static long columnKey(BlockPos pos) {
        return BlockPos.m_121882_(pos.m_123341_(), 0, pos.m_123343_());
    }

    /**
     * Distance is measured to the block's center, ignoring Y.
     */
    private static double horizontalDistance(Vec3 center, BlockPos pos) {
        return center.m_82546_(Vec3.m_82512_(pos)).m_165924_();
    }
}
