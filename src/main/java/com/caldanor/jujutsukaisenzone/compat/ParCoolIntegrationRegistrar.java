/*
 * Runs on the mod bus during common setup. It queues work that checks whether both ParCool mods
 * are present. If they are not, the work logs that fact and stops. If they are, it registers a
 * ParCoolAerialBridge instance on Forge's main event bus and logs that integration is enabled.
 */
package com.caldanor.jujutsukaisenzone.compat;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ParCoolIntegrationRegistrar {
    private static final Logger LOGGER = LogUtils.getLogger();

    private ParCoolIntegrationRegistrar() {
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the check until after the parallel setup phase, so the registration
        // happens on the main thread.
        event.enqueueWork(() -> {
            if (!ParCoolPresence.isAerialIntegrationAvailable()) {
                LOGGER.info("ParCool aerial integration not loaded (parcool and/or epicparcool missing).");
                return;
            }
            // An instance is registered, not the class, so only non-static handler methods on the
            // bridge would receive events. This is a different bus from the mod bus this class
            // listens on.
            MinecraftForge.EVENT_BUS.register(new ParCoolAerialBridge());
            LOGGER.info("ParCool aerial integration enabled.");
        });
    }
}
