/*
 * Marks the scan-wave post chain outdated on every shader registration, such as a resource reload,
 * so the next frame that draws a wave rebuilds it.
 */
package com.caldanor.jujutsukaisenzone.client.renderer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class DomainScanWaveReloadListener {
    private DomainScanWaveReloadListener() {
    }

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) {
        DomainScanWaveRenderer.invalidate();
    }
}
