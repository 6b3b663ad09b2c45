// Stand-in for net.minecraftforge.event.entity.player.PlayerWakeUpEvent: only the members this mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class PlayerWakeUpEvent extends PlayerEvent {
    public PlayerWakeUpEvent(Player player, boolean wakeImmediately, boolean updateLevel) {
        super(player);
    }
}
