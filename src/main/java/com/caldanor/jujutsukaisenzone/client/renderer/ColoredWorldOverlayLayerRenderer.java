package com.caldanor.jujutsukaisenzone.client.renderer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * WhiteOverlayLayerRenderer's timed fade in a colour chosen per call, drawn after cutout blocks.
 * One fade at a time: a new call restarts it in the new colour.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ColoredWorldOverlayLayerRenderer {

    private static final OverlayFade FADE = new OverlayFade();
    private static int color;

    private ColoredWorldOverlayLayerRenderer() {
    }

    /**
     * Colour parts are 0..255 (only the low 8 bits count, as the packet sends them).
     */
    public static void playFadeAnimation(int colorR, int colorG, int colorB,
                                         int totalTicks, int fadeInTicks, int fadeOutTicks, float peakAlpha) {
        color = (colorR & 0xFF) << 16 | (colorG & 0xFF) << 8 | colorB & 0xFF;
        FADE.play(totalTicks, fadeInTicks, fadeOutTicks, peakAlpha);
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        FADE.render(event, RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, color);
    }
}
