/*
 * Draws the blue Max Output charge bar while a charge is held. begin records the slot, the
 * required tick count, a label and the starting player tick. updateHoldOrigin can move that start
 * while the bar is shown, and end resets everything. render computes progress from the current
 * player tick plus the partial tick and hands it to JjkzChargeBarHud.
 */
package com.caldanor.jujutsukaisenzone.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * 最大输出长按蓄力时显示的蓝色进度条。
 */
public final class MaxOutputChargeHud {
	private static final int FILL_COLOR = 0xFF44AAFF;

	private static boolean visible;
	private static int slot;
	/** 按住起点（客户端 player tick）。 */
	private static int holdOriginTick = -1;
	private static int requiredTicks;
	private static String label = "最大输出";

	private MaxOutputChargeHud() {
	}

	public static void begin(int chargeSlot, int chargeRequiredTicks, String displayLabel) {
		begin(chargeSlot, chargeRequiredTicks, displayLabel, currentPlayerTick());
	}

	/** 以指定的起点 tick 开始显示。 */
	public static void begin(int chargeSlot, int chargeRequiredTicks, String displayLabel, int chargeBeginTick) {
		visible = true;
		slot = chargeSlot;
		// Required ticks are at least 1, so the division in resolveProgress never divides by zero.
		requiredTicks = Math.max(1, chargeRequiredTicks);
		// A null or blank label falls back to the default text.
		label = displayLabel != null && !displayLabel.isBlank() ? displayLabel : "最大输出";
		holdOriginTick = chargeBeginTick;
	}

	/** 显示期间更新按住起点。 */
	public static void updateHoldOrigin(int originTick) {
		// Updates are ignored when hidden, so a late update cannot restart a bar that has already
		// ended.
		if (visible) {
			holdOriginTick = originTick;
		}
	}

	public static void end() {
		visible = false;
		slot = 0;
		holdOriginTick = -1;
		requiredTicks = 0;
	}

	public static boolean isVisible() {
		return visible;
	}

	/** 显示时返回蓄力中的槽位，否则返回 0。 */
	public static int getChargingSlot() {
		return visible ? slot : 0;
	}

	static void render(GuiGraphics graphics, Minecraft minecraft, int screenWidth, int screenHeight, float partialTick) {
		if (!visible) {
			return;
		}
		float progress = resolveProgress(partialTick);
		JjkzChargeBarHud.drawCentered(graphics, minecraft, screenWidth, screenHeight, label, progress, FILL_COLOR);
	}

	private static int currentPlayerTick() {
		Minecraft minecraft = Minecraft.m_91087_();
		// With no local player the tick reads as 0.
		return minecraft.f_91074_ != null ? minecraft.f_91074_.f_19797_ : 0;
	}

	private static float resolveProgress(float partialTick) {
		if (!visible || requiredTicks <= 0 || holdOriginTick < 0) {
			return 0f;
		}
		// Progress example: origin 100, current tick 110, partial tick 0.5 and 20 required give
		// 10.5 / 20 = 0.525. The value is clamped to 0..1, so a rewound tick shows an empty bar.
		float heldTicks = (currentPlayerTick() - holdOriginTick) + partialTick;
		return Mth.m_14036_(heldTicks / (float) requiredTicks, 0f, 1f);
	}
}
