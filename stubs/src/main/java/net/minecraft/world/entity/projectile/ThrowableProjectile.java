// Stand-in for net.minecraft.world.entity.projectile.ThrowableProjectile: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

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

    /** Downward pull per tick of flight. */
    protected float getGravity() {
        return 0.03F;
    }
}
