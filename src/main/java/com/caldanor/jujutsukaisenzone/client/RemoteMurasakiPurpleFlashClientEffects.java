/*
 * Chains two purple flashes. playSequence() sets the waiting flag, registers
 * startWorldLayerFlash() as the full-screen flash's completion listener and starts that flash.
 * startWorldLayerFlash() then starts the world-layer flash. The flag lets the second flash start
 * only once, whether it is reached through the listener or through the tick fallback.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.client.renderer.FullScreenPurpleFlashRenderer;
import com.caldanor.jujutsukaisenzone.client.renderer.PurpleOverlayLayerRenderer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 紫色闪白序列：先播放 GUI 全屏前闪，结束后再播放底层世界画面闪白。
 */
public final class RemoteMurasakiPurpleFlashClientEffects {

    private static boolean awaitingWorldLayerFlash;

    private RemoteMurasakiPurpleFlashClientEffects() {
    }

    /** 后备：前闪完成事件若未触发，由 {@link Subscriber} 在客户端 Tick 末端接力。 */
    @Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class Subscriber {

        private Subscriber() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END || !awaitingWorldLayerFlash) {
                return;
            }
            // While the full-screen flash is still animating the fallback waits. Once that flash
            // has stopped and the flag is still set, the fallback starts the second flash itself.
            if (FullScreenPurpleFlashRenderer.isAnimating()) {
                return;
            }
            startWorldLayerFlash();
        }
    }

    public static void playSequence() {
        awaitingWorldLayerFlash = true;
        FullScreenPurpleFlashRenderer.setAnimationCompleteListener(RemoteMurasakiPurpleFlashClientEffects::startWorldLayerFlash);
        FullScreenPurpleFlashRenderer.playFadeAnimation(6, 2, 0, 0.55f);
    }

    private static void startWorldLayerFlash() {
        if (!awaitingWorldLayerFlash) {
            return;
        }
        awaitingWorldLayerFlash = false;
        // The listener is dropped along with the flag, so the finished sequence leaves no callback
        // attached.
        FullScreenPurpleFlashRenderer.setAnimationCompleteListener(null);
        PurpleOverlayLayerRenderer.playFadeAnimation(16, 0, 12, 0.55f);
    }
}
