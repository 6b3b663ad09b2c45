// Stand-in for Minecraft's AABB: only the members this mod calls.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;

public class AABB {
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = this.minX = Math.min(x1, x2);
        this.f_82289_ = this.minY = Math.min(y1, y2);
        this.f_82290_ = this.minZ = Math.min(z1, z2);
        this.f_82291_ = this.maxX = Math.max(x1, x2);
        this.f_82292_ = this.maxY = Math.max(y1, y2);
        this.f_82293_ = this.maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 a, Vec3 b) { this(a.x, a.y, a.z, b.x, b.y, b.z); }
    public AABB(BlockPos p) { this(p.getX(), p.getY(), p.getZ(), p.getX() + 1, p.getY() + 1, p.getZ() + 1); }
    public AABB(BlockPos a, BlockPos b) { this(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ()); }

    public AABB m_82377_(double dx, double dy, double dz) {
        return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB m_82400_(double d) { return m_82377_(d, d, d); }

    public AABB m_82363_(double dx, double dy, double dz) {
        return new AABB(dx < 0 ? minX + dx : minX, dy < 0 ? minY + dy : minY, dz < 0 ? minZ + dz : minZ,
                dx > 0 ? maxX + dx : maxX, dy > 0 ? maxY + dy : maxY, dz > 0 ? maxZ + dz : maxZ);
    }

    public AABB m_82369_(Vec3 v) { return m_82363_(v.x, v.y, v.z); }
    public AABB m_82386_(double dx, double dy, double dz) { return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz); }
    public AABB m_82383_(Vec3 v) { return m_82386_(v.x, v.y, v.z); }

    public AABB m_82367_(AABB o) {
        return new AABB(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ),
                Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
    }

    public boolean m_82314_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return minX < x2 && maxX > x1 && minY < y2 && maxY > y1 && minZ < z2 && maxZ > z1;
    }

    public boolean m_82381_(AABB o) { return m_82314_(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ); }
    public boolean m_82393_(double x, double y, double z) { return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ; }
    public boolean m_82390_(Vec3 v) { return m_82393_(v.x, v.y, v.z); }
    public boolean contains(double x, double y, double z) { return m_82393_(x, y, z); }
    public Vec3 m_82399_() { return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }

    /** Where the segment from a to b first enters this box (slab test), if it does. */
    public Optional<Vec3> m_82371_(Vec3 a, Vec3 b) {
        double[] lo = {minX, minY, minZ}, hi = {maxX, maxY, maxZ};
        double[] from = {a.x, a.y, a.z}, d = {b.x - a.x, b.y - a.y, b.z - a.z};
        // Starting at tMin 0 makes a segment that begins inside the box hit at a, whereas the
        // game's clip only finds an entering face ahead and returns no hit.
        double tMin = 0, tMax = 1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) {
                if (from[i] < lo[i] || from[i] > hi[i]) return Optional.empty();
                continue;
            }
            double t1 = (lo[i] - from[i]) / d[i], t2 = (hi[i] - from[i]) / d[i];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return Optional.empty();
        }
        return Optional.of(a.m_165921_(b, tMin));
    }


    @Override
    public String toString() { return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
