/*
 * Covers the whole window with an opaque black fill and, when a caption key is set, draws its
 * translation as wrapped white lines centered on it, while show has been called and hide has not.
 * show and hide only change the two static fields; the client-tick handler and the GUI post-render
 * handler read them, so a change takes effect on the next tick and frame. The render handler runs
 * at lowest priority, late among the post-render listeners, so it paints over most of what they
 * draw.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client full-black HUD with an optional centered caption.
 *
 * <p>The caption is word-wrapped to the window width and each line is centered. Any open screen is closed while the overlay is active.</p>
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class QuestBlackoutOverlay {

    private static final int COLOR_BLACK = 0xFF000000;
    private static final int COLOR_WHITE = 0xFFFFFFFF;
    /**
     * Z offset so the overlay draws above the other HUD elements.
     */
    private static final float DRAW_Z = 2000f;

    private static boolean active;
    /**
     * Never null, because show maps null to an empty string, so the blank check in the render
     * handler needs no null test.
     */
    private static String captionKey = "";

    private QuestBlackoutOverlay() {
    }

    public static void show(String onScreenTextTranslateKey) {
        active = true;
        captionKey = onScreenTextTranslateKey == null ? "" : onScreenTextTranslateKey;
    }

    public static void hide() {
        active = false;
        captionKey = "";
    }

    public static boolean isActive() {
        return active;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the screen check runs once per tick.
        if (event.phase != TickEvent.Phase.END || !active) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // Checked every tick, so a screen opened while the overlay is active stays open for at
        // most one tick.
        if (minecraft.f_91080_ != null) {
            minecraft.m_91152_(null);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!active) {
            return;
        }
        int width = event.getWindow().m_85445_();
        int height = event.getWindow().m_85446_();
        GuiGraphics graphics = event.getGuiGraphics();

        graphics.m_280262_();
        // Depth testing and depth writes are turned off so the fill and text are not rejected
        // against earlier HUD depth, and both are turned back on after the pose is popped.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0f, 0f, DRAW_Z);

        graphics.m_280509_(0, 0, width, height, COLOR_BLACK);

        if (!captionKey.isBlank()) {
            Font font = Minecraft.m_91087_().f_91062_;
            Component line = Component.m_237115_(captionKey);
            // Leaves a 24-pixel margin on each side, with a 16-pixel floor: a width of 320 gives
            // 272, and a width of 50 gives 16.
            int maxWidth = Math.max(16, width - 48);
            List<FormattedCharSequence> wrapped = font.m_92923_(line, maxWidth);
            int lineHeight = font.f_92710_;
            int totalH = wrapped.size() * lineHeight;
            // Centers the whole block vertically: 3 lines of 9 pixels in a height of 240 give
            // totalH 27 and a first y of 106, with integer division rounding down.
            int y = (height - totalH) / 2;
            for (FormattedCharSequence chunk : wrapped) {
                int tw = font.m_92724_(chunk);
                // Each wrapped line is centered on its own width, so lines of different lengths
                // stay centered.
                int x = (width - tw) / 2;
                graphics.m_280649_(font, chunk, x, y, COLOR_WHITE, false);
                y += lineHeight;
            }
        }

        graphics.m_280168_().m_85849_();
        graphics.m_280262_();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }
}
