/*
 * Shows the tracked quest on the HUD. setTracked() stores the id, title and objective, turning
 * null into an empty string, and switches the display on. clear() empties the fields and switches
 * it off. While active, the overlay hook draws the three rows every frame. Drawing is skipped
 * during the blackout or letterbox overlays, when there is no player, and when the HUD is hidden
 * in the options.
 */
package com.caldanor.jujutsukaisenzone.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * HUD overlay for the actively tracked quest objective.
 * Draws the quest title with a translated prefix, the objective text and the quest id
 * on the left side of the screen.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QuestTrackHud {

    private static boolean active;
    private static String questId = "";
    private static String title = "";
    private static String objective = "";

    private QuestTrackHud() {}

    public static void setTracked(String id, String titleText, String objectiveText) {
        active = true;
        questId = id == null ? "" : id;
        title = titleText == null ? "" : titleText;
        objective = objectiveText == null ? "" : objectiveText;
    }

    public static void clear() {
        active = false;
        questId = "";
        title = "";
        objective = "";
    }

    public static boolean isActive() {
        return active;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiOverlayEvent.Post event) {
        if (!active) return;
        // Only the post event for the hotbar overlay draws, so the text appears once per frame
        // rather than once for each overlay.
        if (!event.getOverlay().equals(VanillaGuiOverlay.HOTBAR.type())) return;
        if (QuestBlackoutOverlay.isActive() || QuestCinematicLetterboxOverlay.isActive()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;

        GuiGraphics graphics = event.getGuiGraphics();
        // Rows start at (8, 48) and are 12 pixels apart: the prefixed title in gold, the objective
        // in white and the id in gray.
        int x = 8;
        int y = 48;

        // Quest tag prefix
        String prefix = Component.m_237115_("gui.jujutsukaisenzone.quest.hud_prefix").getString();
        graphics.m_280056_(mc.f_91062_, prefix + title, x, y, 0xFFE8C56B, true);
        // Objective line
        graphics.m_280056_(mc.f_91062_, objective, x, y + 12, 0xFFFFFFFF, true);
        // Quest ID line
        if (!questId.isEmpty()) {
            // An empty id leaves out the third row entirely.
            graphics.m_280056_(mc.f_91062_, questId, x, y + 24, 0xFF808080, true);
        }
    }
}
