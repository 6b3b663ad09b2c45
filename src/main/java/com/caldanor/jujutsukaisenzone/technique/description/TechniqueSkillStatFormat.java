/*
 * Turns raw numbers and tick counts into short display strings, converting ticks to seconds at
 * twenty ticks per second before passing them through formatNumber.
 */
package com.caldanor.jujutsukaisenzone.technique.description;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 技能说明与升级预览里的数值格式：最多两位小数，去掉多余的 0，小数点固定为「.」。
 */
public final class TechniqueSkillStatFormat {

	private static final int TICKS_PER_SECOND = 20;

	private TechniqueSkillStatFormat() {
	}

	/** 例如 7.0 → "7"，1.5 → "1.5"，0.125 → "0.13"。 */
	public static String formatNumber(double value) {
		// BigDecimal.valueOf takes the double's shortest decimal form, so 0.125 rounds half up to
		// 0.13.
		BigDecimal rounded = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		// stripTrailingZeros turns 100 into 1E+2; toPlainString keeps it as "100".
		return rounded.signum() == 0 ? "0" : rounded.toPlainString();
	}

	/** 刻数换算成秒并格式化，例如 40 → "2"，30 → "1.5"。 */
	public static String formatSecondsFromTicks(int ticks) {
		return formatNumber(ticks / (double) TICKS_PER_SECOND);
	}

	/** 冷却显示用的整秒数，四舍五入，负数按 0。 */
	public static int ticksToSeconds(int ticks) {
		// Divides as a float, then rounds: 30 ticks gives 1.5, which becomes 2, and -40 gives -2,
		// which max turns into 0.
		return Math.max(0, Math.round(ticks / (float) TICKS_PER_SECOND));
	}
}
