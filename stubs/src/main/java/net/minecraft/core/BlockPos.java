// Stand-in for Minecraft's BlockPos: only the members this mod calls.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) { super(x, y, z); }
    public BlockPos(Vec3i v) { this(v.x, v.y, v.z); }

    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos m_274446_(Vec3 v) { return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public static BlockPos containing(Vec3 v) { return m_274446_(v); }

    // 26 bits x, 26 bits z, 12 bits y, as the game packs them.
    public static long m_121882_(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    public static BlockPos m_122022_(long packed) {
        int x = (int) (packed >> 38);
        int y = (int) (packed << 52 >> 52);
        int z = (int) (packed << 26 >> 38);
        return new BlockPos(x, y, z);
    }


    public long m_121878_() { return m_121882_(getX(), getY(), getZ()); }

    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos m_121955_(Vec3i v) { return m_7918_(v.getX(), v.getY(), v.getZ()); }
    public BlockPos m_7494_() { return m_7918_(0, 1, 0); }
    public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); }
    public BlockPos m_7495_() { return m_7918_(0, -1, 0); }
    public BlockPos below() { return m_7495_(); }
    public BlockPos m_121945_(Direction d) { return m_7918_(d.m_122429_(), d.m_122430_(), d.m_122431_()); }
    public BlockPos m_7949_() { return this; }
    public BlockPos immutable() { return m_7949_(); }
    public MutableBlockPos m_122032_() { return new MutableBlockPos(getX(), getY(), getZ()); }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }
        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public MutableBlockPos set(int x, int y, int z) { return m_122178_(x, y, z); }
        public MutableBlockPos m_122184_(int dx, int dy, int dz) { return m_122178_(x + dx, y + dy, z + dz); }
        public MutableBlockPos m_122173_(Direction d) { return m_122178_(x + d.m_122429_(), y + d.m_122430_(), z + d.m_122431_()); }

        @Override
        public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }

        @Override
        public BlockPos m_7949_() { return new BlockPos(x, y, z); }
    }
}
