// Stand-in for net.minecraft.world.entity.projectile.ThrowableProjectile: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    /** Starts just below the shooter's eyes, owned by the shooter. */
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, level);
        this.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        this.m_5602_(shooter);
    }

    /**
     * One tick of flight as the game's: what the move hits (Forge's impact event may cancel it) is
     * handed to onHit, then the projectile moves on, slowed by the air and pulled down by gravity.
     */
    @Override
    public void tick() {
        super.tick();
        HitResult hit = hitOnMove();
        if (hit.m_6662_() != HitResult.Type.MISS && !MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit))) m_6532_(hit);
        if (m_213877_()) return;
        Vec3 motion = m_20184_();
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        motion = motion.m_82490_(0.99);
        m_20334_(motion.f_82479_, motion.f_82480_ - (m_20068_() ? 0.0 : getGravity()), motion.f_82481_);
    }

    /** Downward pull per tick of flight. */
    protected float getGravity() {
        return 0.03F;
    }
}
