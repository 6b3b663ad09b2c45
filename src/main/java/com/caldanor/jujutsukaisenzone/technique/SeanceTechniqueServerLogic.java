/*
 * Charges cursed energy once per second while the mimicry state is active, and force-disables it
 * with a red status message when the charge cannot be paid.
 */
package com.caldanor.jujutsukaisenzone.technique;

import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerMimicryData;
import com.caldanor.jujutsukaisenzone.player.PlayerSeanceTechniqueData;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * 降灵术服务端逻辑。
 * <p>
 * 降灵术<b>仅在激活时消耗咒力</b>：
 * 基础 2 点/秒 × (1 − 维持消耗降低)。咒力不足时强制解除。
 */
public final class SeanceTechniqueServerLogic {

    /** 服务端 tick 速率（20 TPS）。 */
    private static final double TICKS_PER_SECOND = 20.0;

    /** 基础维持消耗（每秒）。 */
    private static final double MAINTAIN_COST_PER_SECOND = 2.0;

    private SeanceTechniqueServerLogic() {
    }

    /** 每 tick 调用：激活时每秒结算一次维持消耗，咒力不足时强制解除。 */
    public static void tickMaintain(ServerPlayer player) {
        if (!PlayerMimicryData.isActive(player)) {
            return;
        }
        // 按秒结算，避免每 tick 向上取整导致消耗被放大
        if (player.f_19797_ % (int) TICKS_PER_SECOND != 0) {
            return;
        }
        double costPerSecond = MAINTAIN_COST_PER_SECOND;
        double reduction = PlayerSeanceTechniqueData.getMaintainCostReduction(player);
        costPerSecond *= (1.0 - reduction);
        // Example: a reduction of 0.3 gives 2 × 0.7 = 1.4, rounded up to 2; only a reduction of
        // 1.0 or more yields 0 or less and skips the charge.
        int costThisSecond = (int) Math.ceil(costPerSecond);
        if (costThisSecond <= 0) {
            return;
        }
        if (!PlayerCursedEnergyData.tryConsume(player, costThisSecond)) {
            // Running out ends the state instead of letting it continue without payment.
            PlayerMimicryData.forceDisable(player);
            player.m_5661_(Component.m_237113_("咒力耗尽，降灵术解除")
                .m_130940_(ChatFormatting.RED), true);
        }
    }
}
