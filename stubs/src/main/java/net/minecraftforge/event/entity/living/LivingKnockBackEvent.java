// Stand-in for net.minecraftforge.event.entity.living.LivingKnockBackEvent: only the members this mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

/** A living entity is about to be knocked back; cancelling stops it. */
public class LivingKnockBackEvent extends LivingEvent {
    public LivingKnockBackEvent(LivingEntity target, float strength, double ratioX, double ratioZ) {
        super(target);
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
