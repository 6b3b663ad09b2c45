// Stand-in for net.minecraft.world.entity.projectile.Projectile: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A shot or thrown entity: its owner and launch velocity; the kinds of projectile fly it (see ThrowableProjectile). */
public abstract class Projectile extends Entity {
    @Nullable
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(@Nullable Entity owner) {
        this.owner = owner;
    }

    @Nullable
    public Entity m_19749_() {
        return owner;
    }

    @Nullable
    public Entity getOwner() {
        return m_19749_();
    }

    /** Sets the velocity along (x, y, z) at the given speed, spread by inaccuracy, and faces it. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).m_82541_();
        double spread = 0.0075 * inaccuracy;
        Vec3 motion = dir.m_82520_(m_217043_().m_188583_() * spread, m_217043_().m_188583_() * spread,
                m_217043_().m_188583_() * spread).m_82490_(velocity);
        m_20256_(motion);
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        m_146922_((float) Math.toDegrees(Math.atan2(motion.f_82479_, motion.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(motion.f_82480_, horizontal)));
    }

    /** Launches along the shooter's look rotation, adding the shooter's own motion. */
    public void m_37251_(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
        double rx = Math.toRadians(xRot);
        double ry = Math.toRadians(yRot);
        m_6686_(-Math.sin(ry) * Math.cos(rx), -Math.sin(Math.toRadians(xRot + zOffset)), Math.cos(ry) * Math.cos(rx),
                velocity, inaccuracy);
        Vec3 shooterMotion = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(shooterMotion.f_82479_, shooter.m_20096_() ? 0.0 : shooterMotion.f_82480_,
                shooterMotion.f_82481_));
    }

    /** Whether the projectile has left its owner's box: until then it cannot hit its owner. */
    private boolean leftOwner;

    @Override
    public void tick() {
        if (!leftOwner) leftOwner = owner == null || !m_20191_().m_82369_(m_20184_()).m_82400_(1.0).m_82381_(owner.m_20191_());
        super.tick();
    }

    /** An entity the projectile can hit: alive, pickable, and not its owner while it is still leaving it. */
    protected boolean canHitEntity(Entity target) {
        return target.m_6084_() && target.m_6087_() && (target != owner || leftOwner);
    }

    /** What the flight this tick hits: the first solid block on the way, or an entity nearer than it. */
    protected HitResult hitOnMove() {
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        HitResult hit = m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(from, to,
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        EntityHitResult entityHit = ProjectileUtil.m_37287_(this, from, to, m_20191_().m_82369_(m_20184_()).m_82400_(1.0),
                this::canHitEntity, Double.MAX_VALUE);
        return entityHit != null ? entityHit : hit;
    }

    /** Hands a hit to onHitEntity or onHitBlock. */
    protected void m_6532_(HitResult result) {
        if (result instanceof EntityHitResult entityHit) onHitEntity(entityHit);
        else if (result instanceof BlockHitResult blockHit) onHitBlock(blockHit);
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
    }
}
