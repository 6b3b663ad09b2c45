// Stand-in for yesman.epicfight.world.entity.eventlistener.DodgeSuccessEvent: only the members this mod calls.
package yesman.epicfight.world.entity.eventlistener;

import net.minecraft.world.damagesource.DamageSource;

import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** A player dodged an attack. */
public class DodgeSuccessEvent {
    private final ServerPlayerPatch playerPatch;
    private final DamageSource damageSource;

    public DodgeSuccessEvent(ServerPlayerPatch playerPatch, DamageSource damageSource) {
        this.playerPatch = playerPatch;
        this.damageSource = damageSource;
    }

    public ServerPlayerPatch getPlayerPatch() {
        return playerPatch;
    }

    public DamageSource getDamageSource() {
        return damageSource;
    }
}
