/*
 * Sends the mod's config to each server player at login, once straight away and once more as a
 * task on the server's queue.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ConfigSyncEvents {
    private ConfigSyncEvents() {
    }

    // Sync at login and again through the server's task queue.
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }
        ModNetwork.sendModConfigSync(serverPlayer);
        // The queued send runs as a later server task, after the login handling has finished, as a
        // second copy of the same sync.
        serverPlayer.server.execute(() -> ModNetwork.sendModConfigSync(serverPlayer));
    }
}
