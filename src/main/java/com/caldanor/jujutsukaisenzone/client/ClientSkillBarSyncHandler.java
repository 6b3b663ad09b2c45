/*
 * Makes sure ClientSkillBarCache gets a config for the player's innate technique.
 * onTechniqueSynced asks right away when a technique arrives. After that, each client tick checks
 * whether the cache still lacks the current technique and, if so, sends a request at most once per
 * retry interval through SkillBarConfigScreen.requestConfigFromServer. Logout empties the cache
 * and resets the countdown.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.client.gui.SkillBarConfigScreen;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客户端技能栏配置同步与缺失兜底。
 * <p>
 * 术式同步后通过 {@link #onTechniqueSynced} 请求技能栏配置；配置缺失时在 tick 中定期重试。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientSkillBarSyncHandler {
    /** 配置未到时，最多每 1 秒（20 tick）向服务端请求一次兜底同步 */
    private static final int RETRY_INTERVAL_TICKS = 20;

    /**
     * Ticks left before the next retry. At zero, the next tick that finds the config missing sends
     * a request.
     */
    private static int retryCooldown;

    private ClientSkillBarSyncHandler() {
    }

    public static void onTechniqueSynced(String techniqueId) {
        if (techniqueId == null || techniqueId.isBlank() || "none".equals(techniqueId)) {
            return;
        }
        // Reset so a new technique doesn't wait out an old countdown; if the config is still
        // missing on the next tick, another request goes out then.
        retryCooldown = 0;
        requestIfMissing(techniqueId);
    }

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientSkillBarCache.clear();
        retryCooldown = 0;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // If either value is null, no request is made and the countdown resets, so retries start
        // promptly once both exist.
        if (mc.f_91074_ == null || mc.m_91403_() == null) {
            retryCooldown = 0;
            return;
        }

        String techniqueId = PlayerTechniqueData.getInnateTechnique(mc.f_91074_);
        if (techniqueId.isBlank() || "none".equals(techniqueId)) {
            return;
        }

        if (ClientSkillBarCache.has(techniqueId)) {
            return;
        }

        // After a request the cooldown is 20, so the next 20 ticks only count down and the 21st
        // sends again.
        if (retryCooldown > 0) {
            retryCooldown--;
            return;
        }

        retryCooldown = RETRY_INTERVAL_TICKS;
        requestIfMissing(techniqueId);
    }

    /**
     * The cache is checked again here so neither caller has to.
     */
    private static void requestIfMissing(String techniqueId) {
        if (ClientSkillBarCache.has(techniqueId)) {
            return;
        }
        SkillBarConfigScreen.requestConfigFromServer(techniqueId);
    }
}
