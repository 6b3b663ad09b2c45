/*
 * Drives StylizedDamage registration from the mod lifecycle. Common setup and load complete both
 * enqueue tryRegister, so registration is attempted twice. The later attempt covers an API that
 * was not initialised during setup, and the flag in StylizedDamageCompat stops the styles from
 * being registered twice. The nested ForgeEvents class sends the current StylizedDamageStyles rule
 * to each player when they log in.
 */
package com.caldanor.jujutsukaisenzone.compat;

import com.caldanor.jujutsukaisenzone.gameplay.ModRules;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;

import org.slf4j.Logger;

/**
 * 在 SD 已加载时延迟注册风格与选择器。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class StylizedDamageIntegrationRegistrar {

    private static final Logger LOGGER = LogUtils.getLogger();

    private StylizedDamageIntegrationRegistrar() {
    }

    /**
     * 幂等注册风格与选择器。
     */
    public static void registerStylesIfPresent() {
        // Lets callers outside the lifecycle events trigger registration; when the mod is absent
        // it does nothing.
        if (!StylizedDamagePresence.isLoaded()) {
            return;
        }
        StylizedDamageCompat.registerIfNeeded();
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs tryRegister on the main thread after the parallel setup dispatch,
        // instead of inside it.
        event.enqueueWork(StylizedDamageIntegrationRegistrar::tryRegister);
    }

    @SubscribeEvent
    public static void onLoadComplete(FMLLoadCompleteEvent event) {
        // Second attempt. It registers if the API was uninitialised at setup; otherwise it only
        // rebuilds the selector engine again.
        event.enqueueWork(StylizedDamageIntegrationRegistrar::tryRegister);
    }

    private static void tryRegister() {
        if (!StylizedDamagePresence.isLoaded()) {
            LOGGER.info("StylizedDamage integration not loaded (stylizeddamage missing).");
            return;
        }
        registerStylesIfPresent();
        LOGGER.info("StylizedDamage styles/selectors registered (projection gated by modRules).");
    }

    /**
     * 登录时把 {@code ModRules.StylizedDamageStyles} 开关同步到该玩家客户端。
     */
    @Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeEvents {

        private ForgeEvents() {
        }

        @SubscribeEvent
        public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
            // Only server-side players are synced. The rule value is read at login, so a later
            // change needs its own sync.
            if (event.getEntity() instanceof ServerPlayer serverPlayer) {
                ModNetwork.syncStylizedDamageStylesRule(serverPlayer, ModRules.StylizedDamageStyles.isEnabled());
            }
        }
    }
}
