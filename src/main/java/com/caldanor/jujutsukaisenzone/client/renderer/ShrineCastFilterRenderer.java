package com.caldanor.jujutsukaisenzone.client.renderer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The filter over the view during the last 40 ticks of the Shrine domain charge: a steady crimson
 * tint over the whole level from enable until disable.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ShrineCastFilterRenderer {

    private static final int FILTER_COLOR = 0x8B0A0A;
    private static final float FILTER_ALPHA = 0.3F;

    private static boolean enabled;

    private ShrineCastFilterRenderer() {
    }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (enabled && event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            OverlayFade.drawTint(FILTER_COLOR, FILTER_ALPHA);
        }
    }
}
