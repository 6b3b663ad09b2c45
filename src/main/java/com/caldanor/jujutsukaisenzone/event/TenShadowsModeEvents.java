/*
 * Forwards each player logout whose entity is a ServerPlayer to PlayerTenShadowsModeData.onLogout,
 * so the per-player mode data can react to the departure; any other entity type is ignored.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsModeData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TenShadowsModeEvents {

    private TenShadowsModeEvents() {}

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerTenShadowsModeData.onLogout(player);
        }
    }
}
