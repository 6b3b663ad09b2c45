package com.caldanor.jujutsukaisenzone.entity.util;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

/**
 * 저레벨 기하(Geometry) 판정 유틸 모음.
 */
public final class GeometryUtils {

    private GeometryUtils() {
    }

    /**
     * 1×1×1 블록 큐브가 구와 겹치는지 판정한다.
     *
     * @param cx     구 중심 X
     * @param cy     구 중심 Y
     * @param cz     구 중심 Z
     * @param rSqr   구 반지름 제곱
     * @param bx     블록 좌표 X
     * @param by     블록 좌표 Y
     * @param bz     블록 좌표 Z
     * @return 교차하면 {@code true}
     */
    public static boolean blockCubeIntersectsSphere(double cx, double cy, double cz, double rSqr,
            int bx, int by, int bz) {
        // Each centre coordinate is brought into the cube's range bx..bx+1, giving the cube point
        // nearest the centre; a centre inside the cube yields distance 0.
        double closestX = Mth.m_14008_(cx, bx, bx + 1.0);
        double closestY = Mth.m_14008_(cy, by, by + 1.0);
        double closestZ = Mth.m_14008_(cz, bz, bz + 1.0);
        double dx = cx - closestX;
        double dy = cy - closestY;
        double dz = cz - closestZ;
        // Inclusive comparison: a cube that only touches the sphere surface counts as
        // intersecting. rSqr must already be squared.
        return dx * dx + dy * dy + dz * dz <= rSqr;
    }

    /**
     * 구와 축 정렬 박스(AABB)가 겹치는지 판정한다.
     * <p>구 중심에서 AABB 위 가장 가까운 점까지의 거리를 반지름과 비교하는 방식이다.</p>
     *
     * @param cx   구 중심 X
     * @param cy   구 중심 Y
     * @param cz   구 중심 Z
     * @param rSqr 구 반지름 제곱
     * @param box  대상 AABB
     * @return 교차하면 {@code true}
     */
    public static boolean aabbIntersectsSphere(double cx, double cy, double cz, double rSqr, AABB box) {
        // Same test as blockCubeIntersectsSphere, using the box's own bounds instead of a unit
        // cube.
        double closestX = Mth.m_14008_(cx, box.f_82288_, box.f_82291_);
        double closestY = Mth.m_14008_(cy, box.f_82289_, box.f_82292_);
        double closestZ = Mth.m_14008_(cz, box.f_82290_, box.f_82293_);
        double dx = cx - closestX;
        double dy = cy - closestY;
        double dz = cz - closestZ;
        return dx * dx + dy * dy + dz * dz <= rSqr;
    }
}
