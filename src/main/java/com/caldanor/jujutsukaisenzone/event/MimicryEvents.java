/*
 * Keeps mimicry state in step between players. On login the joiner and each online player exchange
 * syncs, a tracker is sent a sync when it starts tracking another player, and on the client dist a
 * logged-out player's cached state is removed by UUID.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.client.MimicryClientState;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 模仿状态的同步补发与客户端离线清理。 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MimicryEvents {

    private MimicryEvents() {}

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer joining)) {
            return;
        }
        // The online list includes the joiner, so for that entry the first call pairs the joiner
        // with itself, and the inequality check stops a second identical call.
        for (ServerPlayer online : joining.f_8924_.m_6846_().m_11314_()) {
            ModNetwork.sendMimicrySyncTo(joining, online);
            if (online != joining) {
                ModNetwork.sendMimicrySyncTo(online, joining);
            }
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof ServerPlayer tracked)) {
            return;
        }
        // Only a server-player tracker gets a sync; mobs that start tracking a player are ignored.
        if (event.getEntity() instanceof ServerPlayer tracker) {
            ModNetwork.sendMimicrySyncTo(tracker, tracked);
        }
    }

    @Mod.EventBusSubscriber(
            modid = "jujutsukaisenzone",
            bus = Mod.EventBusSubscriber.Bus.FORGE,
            value = Dist.CLIENT)
    public static final class Client {
        private Client() {}

        @SubscribeEvent
        public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            MimicryClientState.remove(event.getEntity().m_20148_());
        }
    }
}
