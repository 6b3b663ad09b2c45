// Stand-in for yesman.epicfight.api.forgeevent.EntityStunEvent: only the members this mod calls.
package yesman.epicfight.api.forgeevent;

import net.minecraftforge.eventbus.api.Event;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

/** Fired on the Forge bus before an entity is stunned; cancelling it stops the stun. */
public class EntityStunEvent extends Event {
    private final LivingEntityPatch<?> stunnedEntityPatch;
    private final StunType stunType;

    public EntityStunEvent(LivingEntityPatch<?> stunnedEntityPatch, StunType stunType) {
        this.stunnedEntityPatch = stunnedEntityPatch;
        this.stunType = stunType;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    public LivingEntityPatch<?> getStunnedEntityPatch() {
        return stunnedEntityPatch;
    }

    public StunType getStunType() {
        return stunType;
    }
}
