// Stand-in for Minecraft's Explosion: only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** An explosion: where, how big, what caused it, the blocks it will clear and the entities it hurts. */
public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final boolean breaksBlocks;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, boolean fire, boolean breaksBlocks) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.breaksBlocks = breaksBlocks;
    }

    /** Lists the non-air blocks within the radius that the blast reaches with power left (when this explosion breaks blocks). */
    public void m_46061_() {
        toBlow.clear();
        if (!breaksBlocks) return;
        int r = (int) Math.ceil(radius);
        BlockPos center = BlockPos.m_274561_(x, y, z);
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    if (!level.m_8055_(pos).m_60795_() && reaches(pos)) toBlow.add(pos);
                }
    }

    /**
     * Whether the blast breaks the block: its power starts at the radius and goes out along the line from the
     * centre in steps of at most 0.3 blocks, each spending 0.225 and, inside a block, (that block's blast
     * resistance + 0.3) * 0.3 more; the block breaks when power is left inside it (bedrock's resistance never lets it).
     */
    private boolean reaches(BlockPos target) {
        Vec3 from = getPosition(), to = Vec3.m_82512_(target);
        int steps = Math.max(1, (int) Math.ceil(from.m_82554_(to) / 0.3));
        float power = radius;
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = BlockPos.m_274446_(from.m_165921_(to, (double) i / steps));
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_()) power -= (state.m_60734_().m_7325_() + 0.3F) * 0.3F;
            if (power <= 0.0F) return false;
            if (pos.equals(target)) return true;
            power -= 0.225F;
        }
        return false;
    }

    /**
     * Hurts and pushes each entity within twice the radius as the game does: the nearer it is and the
     * more of it the blast sees, the more damage, and the harder it is pushed away from the centre.
     */
    public void hurtEntities(List<Entity> entities) {
        double reach = radius * 2.0;
        Vec3 center = getPosition();
        Entity causing = source instanceof LivingEntity ? source
                : source instanceof Projectile projectile && projectile.m_19749_() instanceof LivingEntity owner ? owner : null;
        DamageSource damage = level.m_269111_().explosion(source, causing);
        for (Entity entity : entities) {
            double distance = Math.sqrt(entity.m_20238_(center)) / reach;
            if (distance > 1.0) continue;
            Vec3 away = new Vec3(entity.m_20185_() - x, entity.m_20188_() - y, entity.m_20189_() - z);
            if (away.m_82553_() == 0.0) continue;
            double impact = (1.0 - distance) * seenPercent(center, entity);
            entity.m_6469_(damage, (float) (int) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            entity.m_20256_(entity.m_20184_().m_82549_(away.m_82541_().m_82490_(impact)));
        }
    }

    /** The share of points spread over the entity's box that have a clear line to the centre. */
    private float seenPercent(Vec3 center, Entity entity) {
        AABB box = entity.m_20191_();
        double stepX = 1.0 / ((box.maxX - box.minX) * 2.0 + 1.0);
        double stepY = 1.0 / ((box.maxY - box.minY) * 2.0 + 1.0);
        double stepZ = 1.0 / ((box.maxZ - box.minZ) * 2.0 + 1.0);
        int seen = 0, total = 0;
        for (double fx = 0.0; fx <= 1.0; fx += stepX)
            for (double fy = 0.0; fy <= 1.0; fy += stepY)
                for (double fz = 0.0; fz <= 1.0; fz += stepZ) {
                    Vec3 point = new Vec3(box.minX + (box.maxX - box.minX) * fx, box.minY + (box.maxY - box.minY) * fy,
                            box.minZ + (box.maxZ - box.minZ) * fz);
                    if (level.m_45547_(new ClipContext(point, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity))
                            .m_6662_() == HitResult.Type.MISS) seen++;
                    total++;
                }
        return total == 0 ? 0.0F : (float) seen / total;
    }

    /** Clears the listed blocks. */
    public void m_46075_(boolean spawnParticles) {
        for (BlockPos pos : toBlow) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public List<BlockPos> m_46081_() { return toBlow; }
    public Vec3 getPosition() { return new Vec3(x, y, z); }

    @Nullable
    public Entity m_253049_() { return source; }
}
