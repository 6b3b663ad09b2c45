/*
 * Runs a two-stage white flash on the client by way of the awaitingWorldLayerFlash flag.
 * playSequence sets the flag and starts the full-screen flash. The nested Subscriber polls the
 * flag at the end of each client tick and starts the overlay once FullScreenWorldFlashRenderer
 * stops reporting isAnimating. cancelPending only clears the flag, which stops an overlay that has
 * not started yet.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.client.renderer.FullScreenWorldFlashRenderer;
import com.caldanor.jujutsukaisenzone.client.renderer.WhiteOverlayLayerRenderer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 风魔爆炸的客户端闪白演出：
 * <ol>
 *     <li>先播放全屏闪白（{@link FullScreenWorldFlashRenderer}）。</li>
 *     <li>全屏闪白结束后再播放白膜淡入淡出（{@link WhiteOverlayLayerRenderer}）。</li>
 * </ol>
 */
public final class FugaBoomFlashClientEffects {

    /** 全屏闪白动画参数。 */
    private static final int FULLSCREEN_FLASH_TOTAL_TICKS = 10;
    private static final int FULLSCREEN_FLASH_HOLD_TICKS = 2;
    private static final int FULLSCREEN_FLASH_FADE_DELAY_TICKS = 0;

    /** 白膜淡入、淡出时长。 */
    private static final int EXTERIOR_FADE_IN_TICKS = 16;
    private static final int EXTERIOR_FADE_OUT_TICKS = 16;

    /**
     * 为 true 时，等全屏闪白结束后在 Subscriber 中启动白膜。
     */
    private static boolean awaitingWorldLayerFlash;

    private FugaBoomFlashClientEffects() {
    }

    /** 启动全屏闪白，待其动画结束后自动播放白膜。 */
    public static void playSequence() {
        // The flag is a single boolean, so repeated calls before the overlay starts still queue
        // only one overlay.
        awaitingWorldLayerFlash = true;
        FullScreenWorldFlashRenderer.playFadeAnimation(
                FULLSCREEN_FLASH_TOTAL_TICKS,
                FULLSCREEN_FLASH_HOLD_TICKS,
                FULLSCREEN_FLASH_FADE_DELAY_TICKS,
                1.0F);
    }

    public static void cancelPending() {
        // Clearing the flag is enough, because the subscriber starts the overlay only while the
        // flag is true.
        awaitingWorldLayerFlash = false;
        // 已经在跑的效果不主动打断，让它播完。
    }

    @Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class Subscriber {

        private Subscriber() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Only the END phase is handled, so the check runs once per tick.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            if (!awaitingWorldLayerFlash) {
                return;
            }
            // 全屏闪白结束之后再启动白膜。
            if (FullScreenWorldFlashRenderer.isAnimating()) {
                return;
            }
            // The flag is cleared before the overlay starts, so later ticks cannot start it a
            // second time.
            awaitingWorldLayerFlash = false;
            // With the two 16-tick constants and a zero hold, the overlay fades in over 16 ticks
            // and out over 16 ticks.
            WhiteOverlayLayerRenderer.playFadeAnimation(
                    EXTERIOR_FADE_IN_TICKS,
                    /*holdTicks=*/0,
                    EXTERIOR_FADE_OUT_TICKS,
                    /*targetAlpha=*/1.0F);
        }
    }
}
