/*
 * Drives locate guidance for each server player from the player tick, and drops that player's
 * guidance state without notice when they log out.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.locate.PlayerLocateGuidance;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 定位指引的定时追踪与离线清理。 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LocateGuidanceEvents {

    private LocateGuidanceEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server side passes, so the guidance update runs at most once
        // per player tick.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }
        if (!(event.player instanceof ServerPlayer sp)) {
            return;
        }
        // Throttles to ticks whose counter is a multiple of 10 (0, 10, 20 and so on), so guidance
        // updates every tenth tick.
        if (sp.f_19797_ % 10 != 0) {
            return;
        }
        PlayerLocateGuidance.tickPlayer(sp);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            PlayerLocateGuidance.clearSilent(sp);
        }
    }
}
