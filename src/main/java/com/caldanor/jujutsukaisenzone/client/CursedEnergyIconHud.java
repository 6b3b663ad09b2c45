/*
 * Replaces the vanilla food row with a ten-icon cursed energy bar while the local player is in
 * battle mode. The nested Renderer handles the food-level overlay's pre event and checks
 * passesFoodOverlayGate and isBattleModeHudActive. If both pass, it cancels the vanilla row, calls
 * draw with a top edge taken from ForgeGui.rightHeight, and then raises rightHeight by one row.
 * draw reads the player's faction and cursed energy, picks a texture row for the faction, and
 * stamps empty, full or half icons through blitIcon.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerFactionData;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class CursedEnergyIconHud {
    public static final ResourceLocation CURSED_ICON_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "textures/gui/cursed_icon.png");

    private static final int TEXTURE_SIZE = 48;
    private static final int ICON_SRC_SIZE = 16;
    private static final int ICON_DISPLAY_SIZE = 12;
    private static final int ICON_COUNT = 10;
    private static final int VANILLA_FOOD_ICON_STEP = 7;
    private static final int VANILLA_FOOD_ANCHOR_OFFSET = 91;
    private static final int VANILLA_FOOD_ROW_HEIGHT = 12;

    private static final int U_EMPTY = 0;
    private static final int U_FULL = 16;
    private static final int U_HALF = 32;

    private CursedEnergyIconHud() {
    }

    /**
     * Returns false when there is no player, when the f_92062_ option is set, when the f_91072_
     * check fails, or when the player's vehicle answers true to m_20152_.
     */
    static boolean passesFoodOverlayGate(Minecraft mc) {
        Player player = mc.f_91074_;
        if (player == null || mc.f_91066_.f_92062_) {
            return false;
        }

        if (!mc.f_91072_.m_105205_()) return false;
        Entity vehicle = player.m_20202_();
        if (vehicle != null && vehicle.m_20152_()) {
            return false;
        }
        return true;
    }

    /**
     * Rejects players for which m_5833_ or m_7500_ holds, then leaves the decision to
     * EpicFightCompat.isBattleMode, so the icons replace food only in that mode.
     */
    static boolean isBattleModeHudActive(Minecraft mc) {
        Player player = mc.f_91074_;
        if (player == null) {
            return false;
        }
        if (player.m_5833_() || player.m_7500_()) {
            return false;
        }
        return EpicFightCompat.isBattleMode(player);
    }

    /**
     * Civilians, any faction without a texture row, and a non-positive max all draw nothing; the
     * max check also keeps the division below from dividing by zero.
     */
    static void draw(GuiGraphics gui, int screenWidth, int screenHeight, int top, Player player) {
        String factionId = PlayerFactionData.getFactionId(player);
        if ("civilian".equals(factionId)) return;

        int rowV = rowVForFaction(factionId);
        if (rowV < 0) return;

        int current = PlayerCursedEnergyData.getCurrent(player);
        int max = PlayerCursedEnergyData.getMax(player);
        if (max <= 0) return;

        // Energy mapped onto 20 half-icon steps, like the vanilla food bar
        int virtualLevel = Mth.m_14045_(current * 20 / max, 0, 20);

        // The row's right edge sits 91 pixels right of screen centre. Each icon starts 12 pixels
        // left of its slot, and slots step 7 pixels left, so neighbouring 12-pixel icons overlap
        // by 5.
        int anchorRight = screenWidth / 2 + VANILLA_FOOD_ANCHOR_OFFSET;
        RenderSystem.enableBlend();

        // Icons are laid out right to left from the anchor
        for (int i = 0; i < ICON_COUNT; i++) {
            int x = anchorRight - i * VANILLA_FOOD_ICON_STEP - ICON_DISPLAY_SIZE;
            // drawIndex gives the leftmost icon (i = 9) the value 1 and the rightmost (i = 0) the
            // value 19, so energy fills from the left. With current 35 and max 100, virtualLevel
            // is 700 / 100 = 7: drawIndex 1, 3 and 5 are below 7 and draw full, and drawIndex 7
            // equals the odd level and draws half, giving 3.5 of 10 icons.
            int drawIndex = (ICON_COUNT - 1 - i) * 2 + 1;

            // The empty frame is drawn first in every slot, and the full or half icon is stamped
            // over it.
            blitIcon(gui, x, top, U_EMPTY, rowV);
            if (drawIndex < virtualLevel) {
                blitIcon(gui, x, top, U_FULL, rowV);
            } else if (drawIndex == virtualLevel && virtualLevel % 2 == 1) {
                blitIcon(gui, x, top, U_HALF, rowV);
            }
        }

        RenderSystem.disableBlend();
    }

    /**
     * Scales the 16x16 source cell at (u, v) of the 48x48 sheet down to a 12x12 square; columns
     * select empty, full and half, and rows select the faction.
     */
    private static void blitIcon(GuiGraphics gui, int x, int y, int u, int v) {
        gui.m_280411_(
                CURSED_ICON_TEXTURE,
                x, y,
                ICON_DISPLAY_SIZE, ICON_DISPLAY_SIZE,
                u, v,
                ICON_SRC_SIZE, ICON_SRC_SIZE,
                TEXTURE_SIZE, TEXTURE_SIZE
        );
    }

    /**
     * Each faction's row starts 16 pixels below the previous one in the texture; -1 marks factions
     * with no row and makes draw return early.
     */
    private static int rowVForFaction(String factionId) {
        return switch (factionId) {
            case "sorcerer" -> 0;
            case "curse_user" -> ICON_SRC_SIZE;
            case "curse_spirit" -> ICON_SRC_SIZE * 2;
            default -> -1;
        };
    }

    @Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class Renderer {
        private Renderer() {
        }

        @SubscribeEvent
        public static void onRenderGuiOverlayPre(RenderGuiOverlayEvent.Pre event) {
            if (!event.getOverlay().equals(VanillaGuiOverlay.FOOD_LEVEL.type())) {
                return;
            }

            Minecraft mc = Minecraft.m_91087_();
            if (!passesFoodOverlayGate(mc) || !isBattleModeHudActive(mc)) {
                return;
            }

            // Cancelling before the ForgeGui check means the vanilla food row is suppressed
            // whenever both gates pass, even if nothing is drawn in its place.
            event.setCanceled(true);

            if (!(mc.f_91065_ instanceof ForgeGui forgeGui)) {
                return;
            }
            forgeGui.setupOverlayRenderState(true, false);
            int screenWidth = event.getWindow().m_85445_();
            int screenHeight = event.getWindow().m_85446_();

            // rightHeight is the height Forge has stacked so far on the right side. Adding one row
            // afterwards makes later right-side overlays stack above the icons, and the row is
            // reserved even when draw returns early, for example for civilians.
            int top = screenHeight - forgeGui.rightHeight;
            draw(event.getGuiGraphics(), screenWidth, screenHeight, top, mc.f_91074_);
            forgeGui.rightHeight += VANILLA_FOOD_ROW_HEIGHT;
        }
    }
}
