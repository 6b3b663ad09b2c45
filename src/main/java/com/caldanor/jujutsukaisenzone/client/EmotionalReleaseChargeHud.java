/*
 * Keeps static client state for the emotional-release charge bar and draws it over the GUI. begin
 * shows the bar and stores the game time the hold started, updateHoldOrigin can move that origin
 * while the bar is shown, and end hides the bar and resets the origin to -1. On each
 * RenderGuiOverlayEvent.Post, the nested Renderer reads this state and turns the elapsed ticks
 * into a ratio via getProgress. It then draws a background strip, a fill strip and the label at
 * the position ClientConfig gives for the charging bar.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.utils.math.Vec2i;
import yesman.epicfight.client.gui.EntityUI;
import yesman.epicfight.config.ClientConfig;

public final class EmotionalReleaseChargeHud {

    /** 进度条底图宽高。 */
    private static final int BAR_WIDTH = 238;
    private static final int BAR_HEIGHT = 13;

    private static boolean visible = false;
    /**
     * -1 means no hold is running; getProgress returns 0 for any negative origin, even while
     * visible is true.
     */
    private static long holdOriginGameTime = -1L;
    /**
     * This field is private and no method here reassigns it, so the bar always shows this text.
     */
    private static String label = "释放情绪";

    private EmotionalReleaseChargeHud() {}

    public static void begin(long chargeBeginGameTime) {
        visible = true;
        holdOriginGameTime = chargeBeginGameTime;
    }

    /**
     * This has no effect while the bar is hidden, so an origin that arrives after end cannot
     * revive the timer; begin sets its own origin.
     */
    public static void updateHoldOrigin(long originGameTime) {
        if (visible) {
            holdOriginGameTime = originGameTime;
        }
    }

    public static void end() {
        visible = false;
        holdOriginGameTime = -1L;
    }

    public static boolean isVisible() {
        return visible;
    }

    private static float getProgress(float partialTick) {
        if (!visible || holdOriginGameTime < 0L) {
            return 0F;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return 0F;
        }

        long gameTime = minecraft.f_91074_.m_9236_().m_46467_();
        // The partial tick is added so the bar grows smoothly between ticks; for example, origin
        // 1000, game time 1080 and partial 0.5 give 80.5 ticks, and 80.5 / 160 is about 0.503.
        float heldTicks = (gameTime - holdOriginGameTime) + partialTick;
        // 满蓄力需 160 tick
        return Mth.m_14036_(heldTicks / 160.0F, 0.0F, 1.0F);
    }

    @Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class Renderer {

        private Renderer() {}

        @SubscribeEvent
        public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
            // Checking the flag first skips all client lookups and drawing while no charge is
            // shown.
            if (!EmotionalReleaseChargeHud.visible) {
                return;
            }

            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
                return;
            }

            float partialTick = minecraft.m_91296_();
            float ratio = EmotionalReleaseChargeHud.getProgress(partialTick);

            int screenWidth = event.getWindow().m_85445_();
            int screenHeight = event.getWindow().m_85446_();
            Vec2i pos = ClientConfig.getChargingBarPosition(screenWidth, screenHeight);

            GuiGraphics graphics = event.getGuiGraphics();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

            // Both calls pass BATTLE_ICON with the same position, height and 255x255 size, and
            // differ only in source y (71 for the background, 57 for the fill) and width.
            graphics.m_280163_(EntityUI.BATTLE_ICON, pos.x, pos.y, 1F, 71F, BAR_WIDTH, BAR_HEIGHT, 255, 255);
            // The fill width is truncated, so ratio 0.5 gives (int)(238 * 0.5) = 119 of 238
            // pixels.
            graphics.m_280163_(EntityUI.BATTLE_ICON, pos.x, pos.y, 1F, 57F, (int) (BAR_WIDTH * ratio), BAR_HEIGHT, 255, 255);

            int stringWidth = minecraft.f_91062_.m_92895_(EmotionalReleaseChargeHud.label);
            // The label is centred on pos.x + 120 and drawn 12 pixels above the bar.
            graphics.m_280056_(minecraft.f_91062_, EmotionalReleaseChargeHud.label,
                    pos.x + 120 - stringWidth / 2, pos.y - 12, 0xFFFFFF, true);
        }
    }
}
