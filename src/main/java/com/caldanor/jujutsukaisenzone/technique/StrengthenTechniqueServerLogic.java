/*
 * Switches the strengthen state on request and keeps it running each tick. cast toggles it only
 * for a learned player in battle mode. tickMaintain, on every tick while active, re-checks those
 * two conditions and refreshes the jump bonus. Once every 20 ticks it charges the level-based
 * cost, force-disabling the state on a failed check or payment.
 */
package com.caldanor.jujutsukaisenzone.technique;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerStrengthenTechniqueData;
import com.caldanor.jujutsukaisenzone.player.StrengthenTechniqueBonuses;
import com.caldanor.jujutsukaisenzone.player.StrengthenTechniqueLevel;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 强化术服务端逻辑。
 * <p>
 * 强化术<b>仅维持状态时消耗咒力</b>：开启无额外消耗，激活后每秒消耗
 * 基础咒力（12 点/秒 × (1 − 维持消耗降低)）。咒力不足时由
 * {@link #tickMaintain(ServerPlayer)} 强制禁用并提示玩家。
 * <p>
 * 仅在已习得且处于战斗模式时可开启与维持。
 */
public final class StrengthenTechniqueServerLogic {

    /** 服务端 tick 速率（20 TPS）。 */
    private static final double TICKS_PER_SECOND = 20.0;

    /** 强化术维持消耗基础值（每秒）。 */
    public static final double MAINTAIN_COST_PER_SECOND = 12.0;

    private StrengthenTechniqueServerLogic() {
    }

    /** 每秒维持消耗咒力（按玩家当前强化术等级）。 */
    public static int getMaintainCostPerSecond(Player player) {
        return getMaintainCostPerSecond(PlayerStrengthenTechniqueData.getLevel(player));
    }

    /** 每秒维持消耗咒力（按指定等级的维持消耗降低计算）。 */
    public static int getMaintainCostPerSecond(StrengthenTechniqueLevel level) {
        // Example: a level reduction of 0.25 gives ceil(12 × 0.75) = 9 per second; 0.3 gives
        // ceil(8.4), also 9.
        return (int) Math.ceil(MAINTAIN_COST_PER_SECOND * (1.0 - level.getMaintainCostReduction()));
    }

    /**
     * 切换强化术开关：仅在已习得且处于战斗模式时生效。
     */
    public static void cast(ServerPlayer player) {
        if (!PlayerStrengthenTechniqueData.hasLearned(player)
                || !EpicFightCompat.isBattleMode(player)) {
            return;
        }
        PlayerStrengthenTechniqueData.toggle(player);
    }

    /** 每 tick 调用：按激活状态消耗咒力；未习得、离开战斗模式或咒力不足时强制解除。 */
    public static void tickMaintain(ServerPlayer player) {
        if (!PlayerStrengthenTechniqueData.isActive(player)) {
            return;
        }
        if (!PlayerStrengthenTechniqueData.hasLearned(player)
                || !EpicFightCompat.isBattleMode(player)) {
            // Leaving battle mode or losing the technique ends the state with no message, unlike
            // the energy failure below.
            PlayerStrengthenTechniqueData.forceDisable(player);
            return;
        }
        // 每 tick 刷新跳跃强化效果
        StrengthenTechniqueBonuses.applyJumpBoostTick(player);
        // The cost is charged only on ticks whose count is a multiple of 20, while the jump bonus
        // above runs every tick.
        if (player.f_19797_ % 20 != 0) {
            return;
        }
        int costThisSecond = getMaintainCostPerSecond(player);
        // A reduction of 1.0 or more makes the cost 0 or less, so the state is then kept at no
        // charge.
        if (costThisSecond <= 0) {
            return;
        }
        if (!PlayerCursedEnergyData.tryConsume(player, costThisSecond)) {
            PlayerStrengthenTechniqueData.forceDisable(player);
            player.m_5661_(Component.m_237113_("咒力耗尽，强化术解除")
                    .m_130940_(ChatFormatting.RED), true);
        }
    }
}
