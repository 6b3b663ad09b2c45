/*
 * Defines the three Ten Shadows wheel entries as a fixed immutable list. All three share one
 * visibility rule, battle mode plus Ten Shadows. Labels and highlights read the mode and stance
 * data on each call, so they switch as soon as the toggles in CommandWheelActions change that
 * data.
 */
package com.caldanor.jujutsukaisenzone.commandwheel;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsModeData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsStanceData;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * 十影咒术术式槽位条目。仅在战斗模式下且拥有十影咒术的玩家可见。
 *
 * <ul>
 *   <li>{@link CommandWheelIds#TEN_SHADOWS_SHIKIGAMI_MODE} 影之式神切换：展开 / 收回</li>
 *   <li>{@link CommandWheelIds#TEN_SHADOWS_STANCE_TOGGLE} 架势切换：守势 / 协助，lang 标签跟随状态</li>
 *   <li>{@link CommandWheelIds#TEN_SHADOWS_ATTACK_ORDER} 协助态攻击下令，仅协助架势下可用</li>
 * </ul>
 */
public final class TenShadowsCommandWheelProvider {

    /**
     * Only the attack order has a real enabled check, assist stance, and it is never highlighted.
     * The stance entry is highlighted in guard, and the shikigami entry while shikigami mode is
     * on.
     */
    public static final List<CommandWheelEntry> ENTRIES = List.of(
            new CommandWheelEntry(
                    CommandWheelIds.TEN_SHADOWS_SHIKIGAMI_MODE,
                    player -> Component.m_237115_(PlayerTenShadowsModeData.isShikigamiMode(player)
                            ? "command_wheel.jujutsukaisenzone.ten_shadows_mode_on"
                            : "command_wheel.jujutsukaisenzone.ten_shadows_mode_off"),
                    TenShadowsCommandWheelProvider::isTenShadowsBattle,
                    p -> true,
                    PlayerTenShadowsModeData::isShikigamiMode),
            new CommandWheelEntry(
                    CommandWheelIds.TEN_SHADOWS_STANCE_TOGGLE,
                    player -> Component.m_237115_(PlayerTenShadowsStanceData.isGuard(player)
                            ? "command_wheel.jujutsukaisenzone.ten_shadows_stance_guard"
                            : "command_wheel.jujutsukaisenzone.ten_shadows_stance_assist"),
                    TenShadowsCommandWheelProvider::isTenShadowsBattle,
                    p -> true,
                    p -> PlayerTenShadowsStanceData.isGuard(p)),
            new CommandWheelEntry(
                    CommandWheelIds.TEN_SHADOWS_ATTACK_ORDER,
                    player -> Component.m_237115_("command_wheel.jujutsukaisenzone.ten_shadows_attack"),
                    TenShadowsCommandWheelProvider::isTenShadowsBattle,
                    p -> PlayerTenShadowsStanceData.isAssist(p),
                    p -> false));

    private TenShadowsCommandWheelProvider() {
    }

    /**
     * Both conditions must hold. The server repeats them in handle and in each Ten Shadows action.
     */
    private static boolean isTenShadowsBattle(Player player) {
        return EpicFightCompat.isBattleMode(player) && PlayerTechniqueData.isTenShadows(player);
    }
}
