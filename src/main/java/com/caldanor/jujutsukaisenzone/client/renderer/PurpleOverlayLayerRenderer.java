package com.caldanor.jujutsukaisenzone.client.renderer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The world-layer purple flash that follows FullScreenPurpleFlashRenderer's front flash: the same
 * purple, drawn after cutout blocks rather than over the whole level.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PurpleOverlayLayerRenderer {

    private static final int COLOR = 0x8C00FF;
    private static final OverlayFade FADE = new OverlayFade();

    private PurpleOverlayLayerRenderer() {
    }

    public static void playFadeAnimation(int totalTicks, int fadeInTicks, int fadeOutTicks, float peakAlpha) {
        FADE.play(totalTicks, fadeInTicks, fadeOutTicks, peakAlpha);
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        FADE.render(event, RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, COLOR);
    }
}
