// Stand-in for net.minecraftforge.event.entity.living.LivingDeathEvent: only the members this mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** A living entity is about to die; cancelling keeps it alive. */
public class LivingDeathEvent extends LivingEvent {
    private final DamageSource source;

    public LivingDeathEvent(LivingEntity entity, DamageSource source) {
        super(entity);
        this.source = source;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    public DamageSource getSource() {
        return source;
    }
}
