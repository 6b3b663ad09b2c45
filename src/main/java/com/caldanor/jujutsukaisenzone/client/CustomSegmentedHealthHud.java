/*
 * Replaces the vanilla heart rows with a single 91-pixel segmented bar showing health, absorption
 * and a fading strip of recently lost health. At the end of each client tick, Renderer passes the
 * local player to DamageBufferTracker, whose static fields carry the lagging value from one tick
 * to the next. When the vanilla health overlay is about to render, Renderer cancels it but still
 * reserves its row in leftHeight. After the whole GUI has rendered, draw places the bar at a fixed
 * height above the screen bottom. The tick hook and both render hooks run only while shouldRender
 * holds.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class CustomSegmentedHealthHud {
    private static final ResourceLocation VANILLA_GUI_ICONS =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/icons.png");

    private static final int HEART_ICON_SRC_SIZE = 9;

    private static final int HEART_ICON_SIZE = 8;

    private static final int HEART_ICON_GAP = 2;

    private static final int HEART_U_CONTAINER = 16;

    private static final int HEART_U_NORMAL = 52;
    private static final int HEART_U_POISONED = 88;
    private static final int HEART_U_WITHERED = 124;
    private static final int HEART_U_FROZEN = 178;

    private CustomSegmentedHealthHud() {
    }

    /**
     * Returns false without a player, when the f_92062_ option is set, or when m_5833_ or m_7500_
     * holds for the player; unlike the energy icons, no battle mode is required.
     */
    static boolean shouldRender(Minecraft mc) {
        Player player = mc.f_91074_;
        if (player == null || mc.f_91066_.f_92062_) {
            return false;
        }
        if (player.m_5833_() || player.m_7500_()) {
            return false;
        }
        return true;
    }

    /**
     * Layers are drawn back to front: heart icon and frame, then health and absorption fills per
     * cell, then grid lines over the fills, then the damage buffer strip on top.
     */
    static void draw(GuiGraphics gui, int screenWidth, int screenHeight, Player player) {
        float health = player.m_21223_();
        float maxHealth = player.m_21233_();
        float absorption = player.m_6103_();
        if (maxHealth <= 0f) return;

        float damageBuffer = DamageBufferTracker.getDisplayHealth(player);
        SegmentLayout layout = resolveSegmentLayout(maxHealth);
        int segments = layout.segments;
        float segmentHp = layout.segmentHp;

        // cellWidth is fractional, and each cell's edges are rounded separately, so adjacent cells
        // share an edge and together cover exactly BAR_WIDTH. With 2 segments, cellWidth is 45.5,
        // cell 0 spans 0 to 46 and cell 1 spans 46 to 91.
        float cellWidth = (float) Renderer.BAR_WIDTH / segments;
        float filledHealthSegments = health / segmentHp;
        float filledShieldSegments = absorption / segmentHp;
        float healthRatio = health / maxHealth;
        int healthColor = healthColorForRatio(healthRatio);

        int barX = screenWidth / 2 - Renderer.BAR_WIDTH;
        int barY = screenHeight - Renderer.VANILLA_LEFT_HEIGHT_BASE;

        drawHeartIcon(gui, barX, barY, player);
        drawBorder(gui, barX, barY);

        for (int i = 0; i < segments; i++) {
            int cellX = barX + Math.round(i * cellWidth);
            int cellW = Math.round((i + 1) * cellWidth) - Math.round(i * cellWidth);
            if (cellW <= 0) continue;

            float healthFill = Mth.m_14036_(filledHealthSegments - i, 0f, 1f);
            if (healthFill > 0f) {
                // Math.max keeps at least a 1-pixel sliver for any positive fill. Example: max 20
                // and health 13 give segmentHp 10 and 1.3 filled segments; cell 0 is full and cell
                // 1, 45 wide, gets round(13.5) = 14 pixels.
                int fillW = Math.max(1, Math.round(cellW * healthFill));
                gui.m_280509_(cellX, barY, cellX + fillW, barY + Renderer.BAR_HEIGHT, healthColor);
            }

            // Absorption continues where health ends within the same cell
            float totalFill = Mth.m_14036_(filledHealthSegments + filledShieldSegments - i, 0f, 1f);
            // Continuing that example with 4 absorption, cell 1 has totalFill 0.7 and shieldFill
            // 0.4, so 18 shield pixels start after the 14 health pixels. Absorption that would run
            // past the last cell is cut off by the clamp.
            float shieldFill = totalFill - healthFill;
            if (shieldFill > 0f) {
                int shieldStart = cellX + Math.round(cellW * healthFill);
                int shieldW = Math.max(1, Math.round(cellW * shieldFill));
                gui.m_280509_(shieldStart, barY, shieldStart + shieldW, barY + Renderer.BAR_HEIGHT, Renderer.COLOR_SHIELD);
            }
        }

        // Grid lines go only on interior boundaries, at the same rounded x as the cell edges.
        for (int i = 1; i < segments; i++) {
            int lineX = barX + Math.round(i * cellWidth);
            gui.m_280509_(lineX, barY, lineX + 1, barY + Renderer.BAR_HEIGHT, Renderer.COLOR_GRID);
        }

        drawDamageBufferBar(gui, barX, barY, health, damageBuffer, maxHealth);
    }

    /**
     * Picks a rounded hit-point size per cell so that at most MAX_SEGMENTS cells cover the
     * maximum. With max 20, the minimum of 1 per cell rounds up to the floor of 10, giving 2
     * cells. With 300, 15 rounds up to 20, giving 15 cells. With 500, 25 is already a step and
     * gives 20 cells.
     */
    static SegmentLayout resolveSegmentLayout(float maxHealth) {
        float safeMax = Math.max(1f, maxHealth);
        float minPerSegment = safeMax / (float) Renderer.MAX_SEGMENTS;
        float segmentHp = niceCeilSegmentHp(minPerSegment);
        int segments = Math.max(1, (int) Math.ceil(safeMax / segmentHp));
        // If the count still exceeds MAX_SEGMENTS, cells are resized so that exactly MAX_SEGMENTS
        // of them span safeMax.
        if (segments > Renderer.MAX_SEGMENTS) {
            segments = Renderer.MAX_SEGMENTS;
            segmentHp = safeMax / (float) Renderer.MAX_SEGMENTS;
        }
        return new SegmentLayout(segments, segmentHp);
    }

    // Rounds up to a 1/2/2.5/5 x 10^n step, never below the base segment size
    static float niceCeilSegmentHp(float value) {
        float floor = Renderer.BASE_SEGMENT_HP;
        if (value <= floor) return floor;
        // Splits value into a norm in [1, 10) times a power of ten. For example, 37 gives mag 10
        // and norm 3.7, which rounds up to 5 and returns 50; 60 rounds up to 10 and returns 100.
        double exp = Math.floor(Math.log10(value));
        double mag = Math.pow(10d, exp);
        double norm = value / mag;
        double niceNorm;
        if (norm <= 1d) niceNorm = 1d;
        else if (norm <= 2d) niceNorm = 2d;
        else if (norm <= 2.5d) niceNorm = 2.5d;
        else if (norm <= 5d) niceNorm = 5d;
        else niceNorm = 10d;
        return (float) (niceNorm * mag);
    }

    record SegmentLayout(int segments, float segmentHp) {
    }

    private static void drawHeartIcon(GuiGraphics gui, int barX, int barY, Player player) {
        // The heart sits 2 pixels left of the bar and 1 pixel higher; it uses row 45 instead of 0
        // when m_5466_ holds for the level data.
        int iconX = barX - HEART_ICON_GAP - HEART_ICON_SIZE;
        int iconY = barY - 1;
        int v = player.m_9236_().m_6106_().m_5466_() ? 45 : 0;
        int heartU = heartTextureUForPlayer(player);

        RenderSystem.enableBlend();
        // The container is drawn first and the coloured heart over it at the same spot.
        blitVanillaHeart(gui, iconX, iconY, v, HEART_U_CONTAINER);
        blitVanillaHeart(gui, iconX, iconY, v, heartU);
    }

    /**
     * Checked in order, so the first matching effect or state decides the heart texture.
     */
    private static int heartTextureUForPlayer(Player player) {
        if (player.m_21023_(MobEffects.f_19614_)) return HEART_U_POISONED;
        if (player.m_21023_(MobEffects.f_19615_)) return HEART_U_WITHERED;
        if (player.m_146890_()) return HEART_U_FROZEN;
        return HEART_U_NORMAL;
    }

    /**
     * Takes a 9x9 cell of the 256x256 vanilla icon sheet and draws it at 8x8.
     */
    private static void blitVanillaHeart(GuiGraphics gui, int x, int y, int v, int u) {
        gui.m_280411_(
                VANILLA_GUI_ICONS,
                x, y,
                HEART_ICON_SIZE, HEART_ICON_SIZE,
                u, v,
                HEART_ICON_SRC_SIZE, HEART_ICON_SRC_SIZE,
                256, 256
        );
    }

    /**
     * The white edges lie one pixel outside the bar rectangle, so the frame grows the drawn area
     * by 1 pixel on each side.
     */
    private static void drawBorder(GuiGraphics gui, int barX, int barY) {
        int r = Renderer.CORNER_RADIUS;
        int outerX1 = barX - 1;
        int outerY1 = barY - 1;
        int outerX2 = barX + Renderer.BAR_WIDTH + 1;
        int outerY2 = barY + Renderer.BAR_HEIGHT + 1;
        // The inner fill uses radius r - 1 and the four 1 px edges around it skip the corner
        // pixels, leaving a 1 px rounded white ring.
        fillRoundedRect(gui, barX, barY, barX + Renderer.BAR_WIDTH, barY + Renderer.BAR_HEIGHT, r - 1, Renderer.COLOR_BG);
        gui.m_280509_(barX, outerY1, barX + Renderer.BAR_WIDTH, barY, Renderer.COLOR_BORDER);
        gui.m_280509_(barX, barY + Renderer.BAR_HEIGHT, barX + Renderer.BAR_WIDTH, outerY2, Renderer.COLOR_BORDER);
        gui.m_280509_(outerX1, barY, barX, barY + Renderer.BAR_HEIGHT, Renderer.COLOR_BORDER);
        gui.m_280509_(barX + Renderer.BAR_WIDTH, barY, outerX2, barY + Renderer.BAR_HEIGHT, Renderer.COLOR_BORDER);
    }

    private static void fillRoundedRect(GuiGraphics gui, int x1, int y1, int x2, int y2, int r, int color) {
        // A radius of zero or less, or an empty rectangle, falls back to one plain fill.
        if (r <= 0 || x2 <= x1 || y2 <= y1) {
            gui.m_280509_(x1, y1, x2, y2, color);
            return;
        }
        int w = x2 - x1;
        int h = y2 - y1;
        // The radius is capped at half the smaller side. Each corner row is inset by r - 1 - row,
        // so with r = 2 the first row is indented 1 pixel and the second is full width. With r =
        // 1, the radius drawBorder passes, every row is full width and the result is a plain
        // rectangle.
        r = Math.min(r, Math.min(w / 2, h / 2));

        for (int row = 0; row < r; row++) {
            int inset = r - 1 - row;
            gui.m_280509_(x1 + inset, y1 + row, x2 - inset, y1 + row + 1, color);
        }

        gui.m_280509_(x1, y1 + r, x2, y2 - r, color);

        for (int row = 0; row < r; row++) {
            int inset = r - 1 - row;
            int y = y2 - 1 - row;
            gui.m_280509_(x1 + inset, y, x2 - inset, y + 1, color);
        }
    }

    private static void drawDamageBufferBar(GuiGraphics gui, int barX, int barY, float health, float bufferHealth, float maxHealth) {
        // Nothing is drawn unless the buffer leads health by more than 0.05. The strip is placed
        // by fraction of maxHealth across the whole bar width. It is at least 1 pixel wide, never
        // runs past the bar's right end, and leaves 1 pixel clear above and below inside the bar.
        if (bufferHealth <= health + 0.05f) return;
        float clampedBuffer = Mth.m_14036_(bufferHealth, health, maxHealth);
        int healthEndX = barX + Math.round(Renderer.BAR_WIDTH * (health / maxHealth));
        int bufferEndX = barX + Math.round(Renderer.BAR_WIDTH * (clampedBuffer / maxHealth));
        if (bufferEndX <= healthEndX) bufferEndX = healthEndX + 1;
        bufferEndX = Math.min(barX + Renderer.BAR_WIDTH, bufferEndX);

        int innerY = barY + 1;
        int innerH = Renderer.BAR_HEIGHT - 2;
        gui.m_280509_(healthEndX, innerY, bufferEndX, innerY + innerH, Renderer.COLOR_DAMAGE_BUFFER);
        gui.m_280509_(healthEndX, innerY, healthEndX + 1, innerY + innerH, Renderer.COLOR_DAMAGE_BUFFER_EDGE);
    }

    // Keeps recently lost health visible and lets it drain back down to current health
    private static final class DamageBufferTracker {
        /**
         * -1 marks that no tick has run yet. These fields are shared by every call, so they follow
         * whichever player is passed to tick; Renderer passes the local player.
         */
        private static float bufferHealth = -1f;
        private static float lastHealth = -1f;
        private static float lastMaxHealth = -1f;

        /**
         * Updates run only while shouldRender holds, so these values stay frozen while the bar is
         * hidden.
         */
        static void tick(Player player) {
            float health = player.m_21223_();
            float maxHealth = player.m_21233_();
            // The first tick, or any change in max health, drops the buffer straight to current
            // health.
            if (lastHealth < 0f || Math.abs(lastMaxHealth - maxHealth) > 0.001f) {
                resetTo(health, maxHealth);
                return;
            }

            // Healing snaps the buffer to the new health. A loss keeps the higher of the old
            // buffer and the pre-hit health, so several quick hits extend a single strip.
            if (health > lastHealth + 0.001f) {
                bufferHealth = health;
            } else if (health + 0.001f < lastHealth) {
                bufferHealth = Math.max(bufferHealth, lastHealth);
            }

            lastHealth = health;
            lastMaxHealth = maxHealth;

            // Example: max 20 and health dropping from 20 to 12. The buffer starts at 20 and loses
            // max(1.2, 0.12) = 1.2 on this tick and each later tick, reaching 12 after 7 ticks.
            if (bufferHealth > health) {
                float decay = Renderer.damageBufferDecayPerTick(maxHealth);
                bufferHealth = Math.max(health, bufferHealth - decay);
            }
        }

        static float getDisplayHealth(Player player) {
            // Before the first tick, live health is returned, which drawDamageBufferBar treats as
            // no buffer.
            if (bufferHealth < 0f) return player.m_21223_();
            return bufferHealth;
        }

        private static void resetTo(float health, float maxHealth) {
            bufferHealth = health;
            lastHealth = health;
            lastMaxHealth = maxHealth;
        }
    }

    private static int healthColorForRatio(float ratio) {
        // Bounds are inclusive: 4 of 20 (0.20) is low and 10 of 20 (0.50) is mid.
        if (ratio <= 0.20f) return Renderer.COLOR_HP_LOW;
        if (ratio <= 0.50f) return Renderer.COLOR_HP_MID;
        return Renderer.COLOR_HP_HIGH;
    }

    @Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class Renderer {
        static final int BAR_WIDTH = 91;
        static final int BAR_HEIGHT = 6;
        static final int CORNER_RADIUS = 2;
        static final float BASE_SEGMENT_HP = 10f;
        static final int MAX_SEGMENTS = 20;
        /**
         * The bar's top sits this many pixels above the screen bottom regardless of leftHeight.
         */
        static final int VANILLA_LEFT_HEIGHT_BASE = 39;
        static final int VANILLA_HEALTH_ROW_HEIGHT = 10;

        static final int COLOR_BG = 0x99000000;
        static final int COLOR_BORDER = 0xFFFFFFFF;
        static final int COLOR_GRID = 0x55FFFFFF;
        static final int COLOR_HP_HIGH = 0xFF22C55E;
        static final int COLOR_HP_MID = 0xFFF97316;
        static final int COLOR_HP_LOW = 0xFFEF4444;
        static final int COLOR_SHIELD = 0xCCFFFFFF;
        static final int COLOR_DAMAGE_BUFFER = 0xFFFFD700;
        static final int COLOR_DAMAGE_BUFFER_EDGE = 0xFFFFEE88;

        static final float DAMAGE_BUFFER_DECAY_BASE = 1.2f;
        static final float DAMAGE_BUFFER_DECAY_RATIO_PER_TICK = 0.006f;

        /**
         * The flat 1.2 per tick applies up to max health 200, where 0.6% of max takes over; at 400
         * the strip drains 2.4 per tick.
         */
        static float damageBufferDecayPerTick(float maxHealth) {
            return Math.max(DAMAGE_BUFFER_DECAY_BASE, maxHealth * DAMAGE_BUFFER_DECAY_RATIO_PER_TICK);
        }

        private Renderer() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Only the end phase advances the tracker, so it moves once per client tick.
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            if (!shouldRender(mc)) return;
            DamageBufferTracker.tick(mc.f_91074_);
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onPlayerHealthOverlayPre(RenderGuiOverlayEvent.Pre event) {
            // HIGHEST priority makes this listener act before listeners of lower priority;
            // overlays are matched by id.
            if (!event.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_HEALTH.id())) return;
            Minecraft mc = Minecraft.m_91087_();
            if (!shouldRender(mc)) return;
            event.setCanceled(true);
            // Cancelling comes before the ForgeGui check, so the vanilla hearts stay hidden even
            // when the row is not reserved.
            if (!(mc.f_91065_ instanceof ForgeGui forgeGui)) return;
            // Reserve the vanilla health row so overlays above stay in place
            forgeGui.leftHeight += VANILLA_HEALTH_ROW_HEIGHT;
        }

        @SubscribeEvent
        public static void onRenderGuiPost(RenderGuiEvent.Post event) {
            Minecraft mc = Minecraft.m_91087_();
            if (!shouldRender(mc)) return;
            if (!(mc.f_91065_ instanceof ForgeGui forgeGui)) return;
            forgeGui.setupOverlayRenderState(true, false);
            // Drawing from the post event puts the bar over every overlay rendered this frame.
            draw(event.getGuiGraphics(), event.getWindow().m_85445_(), event.getWindow().m_85446_(), mc.f_91074_);
        }
    }
}
