package com.caldanor.jujutsukaisenzone.client.renderer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The judgment domain's short colour-cycle flash: one fade over the whole view whose colour steps
 * through CYCLE_COLORS every CYCLE_STEP_TICKS.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class JudgmentDomainColorCycleOverlayRenderer {

    private static final int[] CYCLE_COLORS = {0xFF3B3B, 0xFFD24A, 0x3B8CFF, 0xB05CFF};
    private static final int CYCLE_STEP_TICKS = 3;

    /**
     * 24 ticks show each colour twice; 3 ticks in, 8 out, at most 0.45 alpha.
     */
    private static final int TOTAL_TICKS = 24;
    private static final int FADE_IN_TICKS = 3;
    private static final int FADE_OUT_TICKS = 8;
    private static final float PEAK_ALPHA = 0.45F;

    private static final OverlayFade FADE = new OverlayFade();

    private JudgmentDomainColorCycleOverlayRenderer() {
    }

    /**
     * Restarts the flash from the first colour.
     */
    public static void playCycleFlash() {
        FADE.play(TOTAL_TICKS, FADE_IN_TICKS, FADE_OUT_TICKS, PEAK_ALPHA);
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        int step = (int) (FADE.elapsedMillis() / (CYCLE_STEP_TICKS * 50L) % CYCLE_COLORS.length);
        FADE.render(event, RenderLevelStageEvent.Stage.AFTER_LEVEL, CYCLE_COLORS[Math.max(step, 0)]);
    }
}
