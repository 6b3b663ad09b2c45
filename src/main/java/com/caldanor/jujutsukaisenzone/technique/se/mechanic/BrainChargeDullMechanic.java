/*
 * Adjusts a brain-damage efficiency ratio in three bands. Below 25 damage the ratio passes through
 * unchanged. From 25 to 74, half of the shortfall from 1.0 is taken away. From 75 up, the default
 * is returned as is.
 */
package com.caldanor.jujutsukaisenzone.technique.se.mechanic;

import com.caldanor.jujutsukaisenzone.technique.se.DomainChargeCurveSeMechanic;

import net.minecraft.network.chat.Component;

/**
 * 钝化的脑组织:脑损阶段回复惩罚折半保留。
 * <ul>
 *     <li>缺损 25~74:回复比例惩罚保留 1/2(0.25→0.625);</li>
 *     <li>缺损 ≥75:惩罚完全生效(使用原比例)。</li>
 * </ul>
 */
public final class BrainChargeDullMechanic implements DomainChargeCurveSeMechanic {

    public static final String SE_ID = "brain_charge_dull";
    /** 中阶段惩罚保留倍率 */
    public static final double MID_TIER_PENALTY_RETAIN = 0.5;
    /** 缺损达此值起惩罚完全生效 */
    public static final int FULL_PENALTY_FROM = 75;

    @Override
    public String seId() { return SE_ID; }

    @Override
    public double adjustBrainTierEfficiency(int brainDamage, double defaultEfficiency) {
        if (brainDamage >= FULL_PENALTY_FROM) {
            // 重度脑损:惩罚完全生效
            return defaultEfficiency;
        }
        // The check on values below 1.0 leaves a ratio at or above 1 untouched; otherwise a value
        // such as 1.2 would be pulled down to 1.1.
        if (brainDamage >= 25 && defaultEfficiency < 1.0) {
            // 中阶段:惩罚 = 1 - 原比例,折半 → 效率 = 1 - (1 - 原比例) * 0.5
            return 1.0 - (1.0 - defaultEfficiency) * MID_TIER_PENALTY_RETAIN;
        }
        // 无脑损/轻度:保持原比例
        return defaultEfficiency;
    }

    @Override
    public Component effectDescription() {
        return Component.translatable("gui.jujutsukaisenzone.se.effect." + SE_ID);
    }
}
