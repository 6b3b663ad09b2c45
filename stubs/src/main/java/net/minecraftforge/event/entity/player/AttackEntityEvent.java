// Stand-in for net.minecraftforge.event.entity.player.AttackEntityEvent: only the members this mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** A player is about to attack an entity; cancelling stops the attack. */
public class AttackEntityEvent extends PlayerEvent {
    private final Entity target;

    public AttackEntityEvent(Player player, Entity target) {
        super(player);
        this.target = target;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    public Entity getTarget() {
        return target;
    }
}
