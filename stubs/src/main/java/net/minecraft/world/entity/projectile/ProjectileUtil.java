// Stand-in for net.minecraft.world.entity.projectile.ProjectileUtil: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * The nearest entity in searchBox, passing filter, whose box the segment start-end crosses
     * within maxDistanceSqr of start; an entity whose box holds start is hit at once.
     */
    @Nullable
    public static EntityHitResult m_37287_(Entity shooter, Vec3 start, Vec3 end, AABB searchBox,
                                           Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity hit = null;
        Vec3 hitPos = null;
        for (Entity candidate : shooter.m_9236_().m_6249_(shooter, searchBox, filter)) {
            AABB box = candidate.m_20191_();
            if (box.m_82390_(start)) {
                hit = candidate;
                hitPos = start;
                break;
            }
            Optional<Vec3> clip = box.m_82371_(start, end);
            if (clip.isPresent()) {
                double distSqr = start.m_82557_(clip.get());
                if (distSqr < best) {
                    hit = candidate;
                    hitPos = clip.get();
                    best = distSqr;
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, hitPos);
    }
}
