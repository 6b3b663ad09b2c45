// Stand-in for net.minecraft.world.entity.EntityDimensions: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public class EntityDimensions {
    public final float f_20377_;
    public final float f_20378_;
    public final boolean f_20379_;

    public EntityDimensions(float width, float height, boolean fixed) {
        this.f_20377_ = width;
        this.f_20378_ = height;
        this.f_20379_ = fixed;
    }

    public static EntityDimensions m_20398_(float width, float height) { return new EntityDimensions(width, height, false); }
    public static EntityDimensions m_20395_(float width, float height) { return new EntityDimensions(width, height, true); }

    public EntityDimensions m_20388_(float factor) {
        return f_20379_ || factor == 1.0F ? this : m_20398_(f_20377_ * factor, f_20378_ * factor);
    }

    public AABB m_20393_(double x, double y, double z) {
        double half = f_20377_ / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + f_20378_, z + half);
    }
}
