/*
 * Tears down a player's domain and barrier sessions when that player disconnects. On server
 * shutdown it closes them for every online player, then restores world changes and clears the AI
 * domain registries and session state.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.technique.BarrierTechniqueServerLogic;
import com.caldanor.jujutsukaisenzone.technique.domain.AiDomainCasterRegistry;
import com.caldanor.jujutsukaisenzone.technique.domain.AiDomainModeData;
import com.caldanor.jujutsukaisenzone.technique.domain.DomainExpansionRouter;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SessionStateCleanupEvents {

    private SessionStateCleanupEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Domains are closed before barriers, and both only for this player.
            DomainExpansionRouter.closeAllForPlayer(player);
            BarrierTechniqueServerLogic.closeAllForPlayer(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        MinecraftServer server = event.getServer();
        // Each online player's domains and barriers are closed first; the world-wide restores and
        // resets below run only after this loop.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            DomainExpansionRouter.closeAllForPlayer(player);
            BarrierTechniqueServerLogic.closeAllForPlayer(player);
        }
        DomainExpansionRouter.restoreAllWorldAll(server);
        BarrierTechniqueServerLogic.restoreAllWorld(server);
        // 清理 AI 领域施术者与模式
        AiDomainCasterRegistry.clearAll();
        AiDomainModeData.clearAll();
        // 重置会话状态
        DomainExpansionRouter.resetAllSessionState();
        BarrierTechniqueServerLogic.resetSessionState();
    }
}
