// Stand-in for net.minecraftforge.event.entity.player.PlayerSleepInBedEvent: only the members this mod calls.
package net.minecraftforge.event.entity.player;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class PlayerSleepInBedEvent extends PlayerEvent {
    public PlayerSleepInBedEvent(Player player, Optional<BlockPos> pos) {
        super(player);
    }
}
