// Stand-in for Minecraft's Vec3: only the members this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

public class Vec3 {
    public static final Vec3 f_82478_ = new Vec3(0, 0, 0);
    public static final Vec3 ZERO = f_82478_;
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = this.x = x;
        this.f_82480_ = this.y = y;
        this.f_82481_ = this.z = z;
    }

    public static Vec3 m_82512_(Vec3i v) { return new Vec3(v.getX() + 0.5, v.getY() + 0.5, v.getZ() + 0.5); }
    public static Vec3 m_82528_(Vec3i v) { return new Vec3(v.getX(), v.getY(), v.getZ()); }

    public Vec3 m_82520_(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 m_82549_(Vec3 v) { return m_82520_(v.x, v.y, v.z); }
    public Vec3 m_82492_(double dx, double dy, double dz) { return m_82520_(-dx, -dy, -dz); }
    public Vec3 m_82546_(Vec3 v) { return m_82492_(v.x, v.y, v.z); }
    public Vec3 m_82490_(double f) { return m_82542_(f, f, f); }
    public Vec3 m_82542_(double fx, double fy, double fz) { return new Vec3(x * fx, y * fy, z * fz); }

    public Vec3 m_82541_() {
        double len = Math.sqrt(x * x + y * y + z * z);
        return len < 1.0E-4 ? ZERO : new Vec3(x / len, y / len, z / len);
    }

    public double m_82526_(Vec3 v) { return x * v.x + y * v.y + z * v.z; }
    public Vec3 m_82537_(Vec3 v) { return new Vec3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x); }
    public double m_82556_() { return x * x + y * y + z * z; }
    public double m_82553_() { return Math.sqrt(m_82556_()); }
    public double m_165925_() { return x * x + z * z; }
    public double m_165924_() { return Math.sqrt(m_165925_()); }

    public double m_82557_(Vec3 v) {
        double dx = v.x - x, dy = v.y - y, dz = v.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_82554_(Vec3 v) { return Math.sqrt(m_82557_(v)); }

    public Vec3 m_165921_(Vec3 to, double t) { return new Vec3(x + (to.x - x) * t, y + (to.y - y) * t, z + (to.z - z) * t); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0;
    }

    @Override
    public int hashCode() { return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z); }

    @Override
    public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
    public Vec3 add(double dx, double dy, double dz) { return m_82520_(dx, dy, dz); }
    public double distanceToSqr(Vec3 v) { return m_82557_(v); }
}
