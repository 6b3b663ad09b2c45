/*
 * Hides just the chat panel for a fixed number of client ticks after startHideForCabinCamera is
 * called. The nested Events class lowers remainingHideTicks once per client tick at the END phase,
 * and it cancels the chat panel's pre-render while the counter is above zero.
 */
package com.caldanor.jujutsukaisenzone.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * メインクエスト11の小屋カメラ再生中、チャットHUDのみ非表示にする。
 */
public final class MainQuest11CabinChatHudSuppressor {

    /**
     * 4 * 350 = 1400 ticks, which is 70 seconds at 20 ticks per second; a repeated start resets
     * the counter rather than adding to it.
     */
    public static final int HIDE_CHAT_TICKS = 4 * 350;

    private static int remainingHideTicks;

    private MainQuest11CabinChatHudSuppressor() {}

    public static void startHideForCabinCamera() {
        remainingHideTicks = HIDE_CHAT_TICKS;
    }

    /**
     * Stops at zero, so the counter never goes negative.
     */
    static void tick() {
        if (remainingHideTicks > 0) {
            remainingHideTicks--;
        }
    }

    @Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class Events {

        private Events() {}

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            tick();
        }

        @SubscribeEvent
        public static void onRenderGuiOverlayPre(RenderGuiOverlayEvent.Pre event) {
            // Checking the counter first skips the overlay comparison whenever no hiding is
            // active.
            if (remainingHideTicks <= 0) {
                return;
            }
            if (event.getOverlay().equals(VanillaGuiOverlay.CHAT_PANEL.type())) {
                event.setCanceled(true);
            }
        }
    }
}
