/*
 * A countdown started by startHideForJudgmentDomainCamera is decremented at the end of each client
 * tick. While it is above zero, the Pre render event of the chat panel overlay is cancelled.
 */
package com.caldanor.jujutsukaisenzone.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 审判域相机播放期间，在一段时间内取消原版聊天栏 overlay 的渲染。
 */
public final class JudgmentDomainChatHudSuppressor {

    /** 约 11 秒，覆盖审判域相机全程。 */
    public static final int HIDE_CHAT_TICKS = 220;

    /**
     * Ticks left to hide the chat; zero means the chat is not hidden.
     */
    private static int remainingHideTicks = 0;

    private JudgmentDomainChatHudSuppressor() {
    }

    /**
     * Calling again resets the count to the full value rather than adding to what remains.
     */
    public static void startHideForJudgmentDomainCamera() {
        remainingHideTicks = HIDE_CHAT_TICKS;
    }

    static void tick() {
        // The guard keeps the count from going below zero once hiding has ended.
        if (remainingHideTicks > 0) {
            remainingHideTicks--;
        }
    }

    public static boolean isHidingChatHud() {
        return remainingHideTicks > 0;
    }

    @Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class JudgmentDomainChatHudEvents {

        private JudgmentDomainChatHudEvents() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            JudgmentDomainChatHudSuppressor.tick();
        }

        @SubscribeEvent
        public static void onRenderGuiOverlayPre(RenderGuiOverlayEvent.Pre event) {
            // Reads the field directly, which matches isHidingChatHud.
            if (remainingHideTicks <= 0) {
                return;
            }
            // Only the chat panel is cancelled; every other overlay still renders.
            if (event.getOverlay().equals(VanillaGuiOverlay.CHAT_PANEL.type())) {
                event.setCanceled(true);
            }
        }
    }
}
