/*
 * On each client logout event, calls Config.reloadFromLocalFile, so the next session starts from
 * the file's values rather than from whatever Config held at logout.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.Config;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客户端断开连接时，从本地配置文件重新加载配置。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientConfigSyncHandler {
    private ClientConfigSyncHandler() {
    }

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        Config.reloadFromLocalFile();
    }
}
