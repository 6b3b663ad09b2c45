/*
 * Describes a region as a sphere or a capsule. Each shape gives a bounding box for a cheap first
 * filter and an exact test for one block. Both shapes store the squared radius and hand the block
 * test to GeometryUtils.blockCubeIntersectsSphere. The capsule first finds the point on its axis
 * segment nearest the block's center and tests a sphere centered there.
 */
package com.caldanor.jujutsukaisenzone.entity.util;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 영역 도형(구, 캡슐).
 */
public interface AreaShape {

    /** 넓은 페이즈용 축 정렬 경계. */
    AABB bounds();

    /**
     * 블록 큐브가 도형과 교차하는지 판별한다.
     *
     * @param bx 블록 좌표 X
     * @param by 블록 좌표 Y
     * @param bz 블록 좌표 Z
     * @return 교차하면 {@code true}
     */
    boolean intersectsBlock(int bx, int by, int bz);

    static AreaShape sphere(Vec3 center, double radius) {
        return sphere(center.f_82479_, center.f_82480_, center.f_82481_, radius);
    }

    static AreaShape sphere(double cx, double cy, double cz, double radius) {
        return new Sphere(cx, cy, cz, radius);
    }

    static AreaShape capsule(Vec3 a, Vec3 b, double radius) {
        return new Capsule(a, b, radius);
    }

    final class Sphere implements AreaShape {
        private final double cx;
        private final double cy;
        private final double cz;
        private final double rSqr;

        Sphere(double cx, double cy, double cz, double radius) {
            this.cx = cx;
            this.cy = cy;
            this.cz = cz;
            // Storing the squared radius lets the block test compare squared distances without a
            // square root; bounds() takes the root back.
            this.rSqr = radius * radius;
        }

        @Override
        public AABB bounds() {
            double r = Math.sqrt(rSqr);
            return new AABB(cx - r, cy - r, cz - r, cx + r, cy + r, cz + r);
        }

        @Override
        public boolean intersectsBlock(int bx, int by, int bz) {
            return GeometryUtils.blockCubeIntersectsSphere(cx, cy, cz, rSqr, bx, by, bz);
        }
    }

    final class Capsule implements AreaShape {
        private final Vec3 a;
        private final Vec3 ab;
        private final double abLenSqr;
        private final double rSqr;

        Capsule(Vec3 a, Vec3 b, double radius) {
            this.a = a;
            this.ab = b.m_82546_(a);
            // The length is clamped to a tiny minimum so that a capsule whose two ends coincide
            // does not divide by zero in intersectsBlock; such a capsule then behaves like a
            // sphere at a.
            this.abLenSqr = Math.max(ab.m_82556_(), 1.0E-8);
            this.rSqr = radius * radius;
        }

        @Override
        public AABB bounds() {
            // The box spans both endpoints and is grown by the radius on every side, so it
            // encloses the rounded ends.
            return new AABB(a, a.m_82549_(ab)).m_82400_(Math.sqrt(rSqr));
        }

        @Override
        public boolean intersectsBlock(int bx, int by, int bz) {
            double cx = bx + 0.5;
            double cy = by + 0.5;
            double cz = bz + 0.5;
            // 블록 중심에 가장 가까운 선분 위 점을 구 중심으로 삼는다
            double t = ((cx - a.f_82479_) * ab.f_82479_ + (cy - a.f_82480_) * ab.f_82480_
                    + (cz - a.f_82481_) * ab.f_82481_) / abLenSqr;
            // Clamping t to [0, 1] keeps the sample point on the segment. For example, with
            // a=(0,0,0), b=(10,0,0) and block x=12, the center 12.5 gives t=12.5*10/100=1.25,
            // which clamps to 1, so the sphere sits at b.
            t = Mth.m_14008_(t, 0.0, 1.0);
            return GeometryUtils.blockCubeIntersectsSphere(
                    a.f_82479_ + ab.f_82479_ * t,
                    a.f_82480_ + ab.f_82480_ * t,
                    a.f_82481_ + ab.f_82481_ * t,
                    rSqr,
                    bx, by, bz);
        }
    }
}
