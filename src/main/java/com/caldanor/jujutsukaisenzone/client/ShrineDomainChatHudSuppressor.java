package com.caldanor.jujutsukaisenzone.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Suppresses the vanilla chat HUD for a fixed number of ticks once the shrine domain is
 * complete, so the screen stays clean.
 */
public final class ShrineDomainChatHudSuppressor {

    /** Number of client ticks the chat HUD is suppressed. */
    public static final int HIDE_CHAT_TICKS = 140;

    /**
     * Counts down once per client tick; any value above zero means the chat panel is hidden.
     */
    private static int remainingHideTicks = 0;

    private ShrineDomainChatHudSuppressor() {
    }

    /**
     * Starts (or restarts) the chat-HUD suppression countdown.
     */
    public static void startHideForShrineDomainComplete() {
        // A repeat call resets the countdown to the full 140 ticks rather than adding to it.
        remainingHideTicks = HIDE_CHAT_TICKS;
    }

    /**
     * Never drops below zero, so isHidingChatHud turns false exactly when the countdown ends.
     */
    static void tick() {
        if (remainingHideTicks > 0) {
            remainingHideTicks--;
        }
    }

    /** Whether the chat panel should be hidden right now. */
    public static boolean isHidingChatHud() {
        return remainingHideTicks > 0;
    }

    // -------------------------------------------------------------------------
    // Events
    // -------------------------------------------------------------------------

    @Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class ShrineDomainChatHudEvents {

        private ShrineDomainChatHudEvents() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Counts only the END phase so the countdown advances exactly once per tick.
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
            // Only the chat panel overlay is cancelled; every other HUD element keeps rendering.
            if (event.getOverlay().equals(VanillaGuiOverlay.CHAT_PANEL.type())) {
                event.setCanceled(true);
            }
        }
    }
}
