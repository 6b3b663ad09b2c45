/*
 * Builds the visible entry lists the wheel shows for a player. The general page checks two fixed
 * domain entries, and the technique page asks TechniqueSkillSetRegistry for the player's innate
 * technique set and keeps its visible entries. When the player aims at a Mahoraga, the list is
 * replaced by the single ride entry. Lists are rebuilt on every call, so they always reflect the
 * predicates at that moment.
 */
package com.caldanor.jujutsukaisenzone.commandwheel;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.entity.MahoragaEntity;
import com.caldanor.jujutsukaisenzone.player.PlayerDomainModeData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.technique.skillset.IInnateTechniqueSkillSet;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkillSetRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** 根据玩家技能 / 状态枚举对应槽位的可见条目。 */
public final class CommandWheelCatalog {

    /** Mahoraga 骑乘瞄准距离（格）。 */
    public static final double MAHORAGA_RANGE = 6.0;

    /**
     * Visible in battle mode, always enabled, and never highlighted.
     */
    private static final CommandWheelEntry DOMAIN_EXPANSION = new CommandWheelEntry(
            CommandWheelIds.DOMAIN_EXPANSION,
            p -> Component.m_237115_("command_wheel.jujutsukaisenzone.domain_expansion"),
            EpicFightCompat::isBattleMode,
            p -> true,
            p -> false);

    /**
     * The label follows the current mode. The entry is highlighted whenever the mode is not
     * NORMAL.
     */
    private static final CommandWheelEntry DOMAIN_MODE = new CommandWheelEntry(
            CommandWheelIds.DOMAIN_MODE,
            p -> Component.m_237115_(PlayerDomainModeData.langKey(PlayerDomainModeData.get(p))),
            p -> EpicFightCompat.isBattleMode(p) && PlayerDomainModeData.canUseDomainModeWheel(p),
            p -> true,
            p -> PlayerDomainModeData.get(p) != PlayerDomainModeData.Mode.NORMAL);

    /** 瞄准 Mahoraga 时的唯一条目：骑乘。 */
    private static final CommandWheelEntry MAHORAGA_RIDE = new CommandWheelEntry(
            CommandWheelIds.MAHORAGA_RIDE,
            p -> Component.m_237115_("command_wheel.jujutsukaisenzone.mahoraga_ride"),
            p -> true,
            p -> true,
            p -> false);

    private CommandWheelCatalog() {
    }

    /**
     * Keeps fixed order, domain expansion then domain mode, and may return an empty list.
     */
    public static List<CommandWheelEntry> generalEntries(Player player) {
        List<CommandWheelEntry> list = new ArrayList<>();
        if (DOMAIN_EXPANSION.isVisible(player)) {
            list.add(DOMAIN_EXPANSION);
        }
        if (DOMAIN_MODE.isVisible(player)) {
            list.add(DOMAIN_MODE);
        }
        return list;
    }

    /**
     * 当前术式技能集贡献的条目列表。无术式时返回空列表。
     *
     * <p>条目来自当前术式技能集的 {@link IInnateTechniqueSkillSet#commandWheelEntries()}，只保留可见的。</p>
     */
    public static List<CommandWheelEntry> techniqueEntries(Player player) {
        List<CommandWheelEntry> list = new ArrayList<>();
        String technique = PlayerTechniqueData.getInnateTechnique(player);
        // A null or empty technique returns the empty list, and so does an id the registry does
        // not know, because the Optional is then empty.
        if (technique == null || technique.isEmpty()) {
            return list;
        }
        TechniqueSkillSetRegistry.get(technique).ifPresent(set -> {
            for (CommandWheelEntry e : set.commandWheelEntries()) {
                if (e.isVisible(player)) {
                    list.add(e);
                }
            }
        });
        return list;
    }

    /**
     * 返回指定页的可见条目。
     */
    public static List<CommandWheelEntry> entriesFor(Player player, CommandWheelPage page) {
        return switch (page) {
            case GENERAL -> generalEntries(player);
            case TECHNIQUE -> techniqueEntries(player);
        };
    }

    /**
     * Mahoraga 瞄准场景：把 {@link #MAHORAGA_RIDE} 作为唯一可见条目返回；
     * 否则返回 GENERAL 页的条目。
     */
    public static List<CommandWheelEntry> entriesFor(Player player, boolean mahoragaTargeted) {
        // Targeting replaces the general page entirely and does not append the ride entry to it.
        return mahoragaTargeted ? List.of(MAHORAGA_RIDE) : generalEntries(player);
    }

    /**
     * 玩家当前瞄准的是否是一头存活、且距离在 {@link #MAHORAGA_RANGE} 格以内的 Mahoraga。
     */
    public static boolean isAimingAtMahoraga(Player player, HitResult hit) {
        if (!(hit instanceof EntityHitResult entityHit)) {
            return false;
        }
        if (entityHit.m_82443_() instanceof MahoragaEntity m) {
            // 36.0 is the square of MAHORAGA_RANGE (6 × 6). A Mahoraga 5 blocks away gives 25 and
            // passes, while one 7 blocks away gives 49 and fails.
            return m.m_6084_() && player.m_20280_(m) <= 36.0;
        }
        return false;
    }
}
