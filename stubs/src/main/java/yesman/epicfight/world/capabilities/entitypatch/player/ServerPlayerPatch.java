// Stand-in for yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch: only the members this mod calls.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.server.level.ServerPlayer;

public class ServerPlayerPatch extends PlayerPatch<ServerPlayer> {
}
