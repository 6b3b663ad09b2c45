/*
 * Hides just the chat panel for a fixed number of client ticks after
 * startHideForLimitlessDomainComplete is called. The nested Events class lowers remainingHideTicks
 * once per client tick at the END phase, and it cancels the chat panel's pre-render while the
 * counter is above zero. isHidingChatHud reports that same condition to other code.
 */
package com.caldanor.jujutsukaisenzone.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 無量空処のカメラ再生中（約 14 秒）、チャット HUD のみ非表示にする。
 */
public final class LimitlessDomainChatHudSuppressor {

    /**
     * 4 * 70 = 280 ticks; a repeated start resets the counter to 280 rather than adding to it.
     */
    public static final int HIDE_CHAT_TICKS = 4 * 70;

    private static int remainingHideTicks;

    private LimitlessDomainChatHudSuppressor() {}

    public static void startHideForLimitlessDomainComplete() {
        remainingHideTicks = HIDE_CHAT_TICKS;
    }

    /**
     * Stops at zero, so the counter never goes negative and isHidingChatHud turns false once the
     * time has run out.
     */
    static void tick() {
        if (remainingHideTicks > 0) {
            remainingHideTicks--;
        }
    }

    public static boolean isHidingChatHud() {
        return remainingHideTicks > 0;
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
            if (remainingHideTicks <= 0) {
                return;
            }
            if (event.getOverlay().equals(VanillaGuiOverlay.CHAT_PANEL.type())) {
                event.setCanceled(true);
            }
        }
    }
}
