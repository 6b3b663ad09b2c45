package com.caldanor.jujutsukaisenzone.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * In-world HUD charge indicator for the Shrine Power Slash.
 *
 * <p>Unlike a GUI screen, this is rendered as a translucent overlay via
 * {@link RenderGuiEvent.Post} — it does not capture input or pause the game.
 *
 * <p>Progress:
 * <ul>
 *   <li>A server-sent progress value, when present, is used as is.</li>
 *   <li>Otherwise the bar fills over {@value #LOCK_CHARGE_TICKS} player ticks counted from
 *       lock-on.</li>
 * </ul>
 */
public final class ShrinePowerSlashChargeHud {
    // -------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------

    /**
     * Charge duration: {@value} ticks = 3 seconds.
     */
    public static final int LOCK_CHARGE_TICKS = 60;

    // -------------------------------------------------------------------------
    // State
    // -------------------------------------------------------------------------

    private static boolean visible;
    /** Player tick count when the lock-on charge began (-1 = not started). */
    private static int lockChargeStartTick = -1;
    /** Server-sent synchronisation value (-1 = not in server-sync mode). */
    private static float serverProgress = -1.0f;

    /**
     * Only static state; one HUD per client.
     */
    private ShrinePowerSlashChargeHud() {
    }

    /**
     * Starts the HUD in client-local tick mode — the bar begins filling immediately.
     * Called when the client detects a lock-on, giving instant visual feedback
     * with no network round-trip delay.
     */
    public static void beginLockCharge() {
        visible = true;
        serverProgress = -1.0f;
        // Clears any server value so the local timer drives the bar again after a new lock-on.
        lockChargeStartTick = currentPlayerTick();
    }

    /**
     * Server synchronisation path: ensures the HUD is visible and uses the server's
     * calculated progress as the authoritative value. If the client-local timer is
     * already running it is left untouched.
     */
    public static void setChargeProgress(float chargeProgress) {
        visible = true;
        // Once set, the server value overrides the local timer until hide or beginLockCharge
        // clears it.
        serverProgress = Mth.m_14036_(chargeProgress, 0.0f, 1.0f);
        // Only initialise the local timer if it wasn't already started by beginLockCharge().
        if (lockChargeStartTick < 0) {
            lockChargeStartTick = currentPlayerTick();
        }
    }

    /** Hides the HUD and resets internal state. Safe to call when already hidden. */
    public static void hide() {
        visible = false;
        lockChargeStartTick = -1;
        serverProgress = -1.0f;
    }

    // -------------------------------------------------------------------------
    // Internal helpers
    // -------------------------------------------------------------------------

    /** Returns the current player tick count, or 0 when no player is loaded. */
    private static int currentPlayerTick() {
        Minecraft mc = Minecraft.m_91087_();
        // Falls back to 0 with no player, which would make later elapsed time measure from tick 0.
        return mc.f_91074_ != null ? mc.f_91074_.f_19797_ : 0;
    }

    /**
     * Resolves the current fill fraction [0, 1].
     *
     * <ul>
     *   <li>If the server sync path is active ({@code serverProgress >= 0}), use that.</li>
     *   <li>Otherwise compute progress from the client-local lock-charge timer.</li>
     * </ul>
     */
    private static float resolveProgress(float partialTick) {
        if (!visible) return 0.0f;
        // Server-sync path takes priority.
        if (serverProgress >= 0.0f) return serverProgress;
        // Client-local timer path.
        if (lockChargeStartTick < 0) return 0.0f;
        // Adding partialTick makes the bar fill smoothly between ticks. Example: 30 ticks plus 0.5
        // gives 30.5 / 60 ≈ 0.51.
        float elapsed = (currentPlayerTick() - lockChargeStartTick) + partialTick;
        return Mth.m_14036_(elapsed / LOCK_CHARGE_TICKS, 0.0f, 1.0f);
    }

    // -------------------------------------------------------------------------
    // Forge client-bus renderer
    // -------------------------------------------------------------------------

    @Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class Renderer {
        private static final int BAR_WIDTH = 140;
        private static final int BAR_HEIGHT = 8;
        private static final int LABEL_COLOR = 0xFF_FF_FF;
        private static final int BAR_BG_COLOR = 0x66_00_00_00;
        private static final int BAR_FILL_COLOR = 0xFF_CC_33_33;

        private Renderer() {
        }

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onRenderGui(RenderGuiEvent.Post event) {
            if (!visible) return;
            Minecraft mc = Minecraft.m_91087_();
            // Hidden when the HUD is toggled off or a screen is open, but the state is kept so the
            // bar reappears afterwards.
            if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) {
                return;
            }
            float progress = resolveProgress(event.getPartialTick());
            GuiGraphics graphics = event.getGuiGraphics();
            int screenWidth = event.getWindow().m_85445_();
            int screenHeight = event.getWindow().m_85446_();

            int centerX = screenWidth / 2;
            int barLeft = centerX - BAR_WIDTH / 2;
            // The bar sits 12 pixels below screen centre, with the label 12 pixels above the bar
            // and the percentage text 2 pixels below it.
            int barTop = screenHeight / 2 + 12;
            int barRight = barLeft + BAR_WIDTH;
            int barBottom = barTop + BAR_HEIGHT;

            // Label
            String label = "强力斩击";
            int labelWidth = mc.f_91062_.m_92895_(label);
            graphics.m_280056_(mc.f_91062_, label, centerX - labelWidth / 2, barTop - 12, LABEL_COLOR, true);

            // Bar background
            graphics.m_280509_(barLeft, barTop, barRight, barBottom, BAR_BG_COLOR);

            // Bar fill
            int fillWidth = Math.round(BAR_WIDTH * progress);
            // Skips a zero-width rectangle when progress rounds to 0.
            if (fillWidth > 0) {
                graphics.m_280509_(barLeft, barTop, barLeft + fillWidth, barBottom, BAR_FILL_COLOR);
            }

            // Percentage text
            String pctText = Math.round(progress * 100) + "%";
            int pctWidth = mc.f_91062_.m_92895_(pctText);
            graphics.m_280056_(mc.f_91062_, pctText, centerX - pctWidth / 2, barBottom + 2, LABEL_COLOR, true);
        }
    }
}
