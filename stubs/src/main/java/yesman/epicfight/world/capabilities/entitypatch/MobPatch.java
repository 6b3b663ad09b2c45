// Stand-in for yesman.epicfight.world.capabilities.entitypatch.MobPatch: only the members this mod calls.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.Mob;

import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.EntityState;

public class MobPatch<T extends Mob> extends LivingEntityPatch<T> {
    protected final Factions mobFaction;

    public MobPatch(Factions faction) {
        this.mobFaction = faction;
    }

    /** Dead mobs show DEATH, inactive ones INACTION (when asked), others IDLE; movement is not tracked here. */
    protected void commonAggressiveMobUpdateMotion(boolean considerInaction) {
        if (original.m_21224_()) {
            currentLivingMotion = LivingMotions.DEATH;
        } else if (considerInaction && getEntityState().getState(EntityState.INACTION)) {
            currentLivingMotion = LivingMotions.INACTION;
        } else {
            currentLivingMotion = LivingMotions.IDLE;
        }
    }
}
