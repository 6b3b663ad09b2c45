// Stand-in for Minecraft's ClipContext: only the members this mod calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    final Block block;
    final Fluid fluid;
    @Nullable
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        // The entity is only stored: nothing here builds the collision context the game derives
        // from it.
        this.entity = entity;
    }

    public Vec3 m_45702_() { return from; }
    public Vec3 m_45693_() { return to; }

    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
