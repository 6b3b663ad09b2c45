package com.caldanor.jujutsukaisenzone.client.renderer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Full-screen white flash drawn after the whole level, like FullScreenPurpleFlashRenderer;
 * FugaBoomFlashClientEffects waits on isAnimating before starting the white world layer.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class FullScreenWorldFlashRenderer {

    private static final int COLOR = 0xFFFFFF;
    private static final OverlayFade FADE = new OverlayFade();

    private FullScreenWorldFlashRenderer() {
    }

    public static void playFadeAnimation(int totalTicks, int fadeInTicks, int fadeOutTicks, float peakAlpha) {
        FADE.play(totalTicks, fadeInTicks, fadeOutTicks, peakAlpha);
    }

    /**
     * True until the total duration has passed, whether or not a frame was drawn meanwhile.
     */
    public static boolean isAnimating() {
        return FADE.isAnimating();
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        FADE.render(event, RenderLevelStageEvent.Stage.AFTER_LEVEL, COLOR);
    }
}
