/*
 * Holds the client-side state of the judgment charge bar and draws it through
 * JjkzChargeBarHud.drawCentered. showAwaitingLock shows an empty bar. setChargeProgress stores the
 * server's value and records a start tick on first use, and hide resets everything. render reads
 * this state every frame through resolveProgress.
 */
package com.caldanor.jujutsukaisenzone.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * 审判：蓄力条，经 {@code JjkzChargeBarHud.drawCentered} 居中绘制。
 *
 * <p>进度由服务端通过 {@link #setChargeProgress(float)} 同步。
 */
public final class JudgmentTrialChargeHud {

    /**
     * ARGB colour passed to drawCentered for the fill.
     */
    private static final int FILL_COLOR = 0xFFCCAA44;
    private static final int CHARGE_DURATION_TICKS = 40;

    private static boolean visible;
    /**
     * -1 means no start tick is recorded; serverProgress -1 means no server value is stored.
     */
    private static int lockChargeStartTick = -1;
    private static float serverProgress = -1F;

    private JudgmentTrialChargeHud() {
    }

    public static void showAwaitingLock() {
        visible = true;
        serverProgress = 0F;
        lockChargeStartTick = -1;
    }

    /**
     * 服务端同步的蓄力进度（0~1）。无服务端进度时本地按 {@link #CHARGE_DURATION_TICKS} 估算。
     */
    public static void setChargeProgress(float chargeProgress) {
        visible = true;
        serverProgress = Mth.m_14036_(chargeProgress, 0F, 1F);
        if (lockChargeStartTick < 0) {
            // Recorded only on the first update after showAwaitingLock or hide, since both reset
            // it to -1.
            lockChargeStartTick = currentPlayerTick();
        }
    }

    public static void hide() {
        visible = false;
        lockChargeStartTick = -1;
        serverProgress = -1F;
    }

    public static boolean isVisible() {
        return visible;
    }

    static void render(GuiGraphics graphics, Minecraft minecraft, int screenWidth, int screenHeight, float partialTick, int offsetY) {
        if (!visible) {
            return;
        }
        float progress = resolveProgress(partialTick);
        JjkzChargeBarHud.drawCentered(graphics, minecraft, screenWidth, screenHeight, "审判", progress, FILL_COLOR, offsetY);
    }

    private static int currentPlayerTick() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91074_ != null ? minecraft.f_91074_.f_19797_ : 0;
    }

    private static float resolveProgress(float partialTick) {
        if (!visible) {
            return 0F;
        }
        // A stored server value always takes precedence over the local estimate.
        if (serverProgress >= 0F) {
            return serverProgress;
        }
        if (lockChargeStartTick < 0) {
            return 0F;
        }
        // Local estimate: elapsed ticks plus the partial tick, divided by 40. Example: 20 ticks
        // held with partialTick 0.5 gives 20.5 / 40 = 0.5125.
        float heldTicks = (float) (currentPlayerTick() - lockChargeStartTick) + partialTick;
        return Mth.m_14036_(heldTicks / CHARGE_DURATION_TICKS, 0F, 1F);
    }
}
