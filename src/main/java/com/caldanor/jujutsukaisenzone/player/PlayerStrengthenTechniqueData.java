/*
 * Reads and changes a player's strengthening technique state: its learned level, an on/off switch
 * and an upgrade chance percent. On the server these values live in the player's
 * JjkzPlayerDataStorage entry; a client reads three persistent-data tags that applyClientState
 * writes. Each server-side change marks the storage dirty. Changes to the level or the switch also
 * resend learned/tier/active to the client and rerun CursedGradeBonuses.applyAll. getData calls
 * PlayerCursedEnergyData.initializeIfAbsent before fetching the entry.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDailyUpgradeLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkillSetRegistry;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class PlayerStrengthenTechniqueData {

    private static final String CLIENT_TAG_LEARNED = "jujutsukaisenzone_strengthen_technique_learned";
    private static final String CLIENT_TAG_TIER = "jujutsukaisenzone_strengthen_technique_tier";
    private static final String CLIENT_TAG_ACTIVE = "jujutsukaisenzone_strengthen_technique_active";

    private PlayerStrengthenTechniqueData() {
    }

    public static StrengthenTechniqueLevel getLevel(ServerPlayer player) {
        JjkzPlayerDataStorage.PlayerDataEntry data = getData(player);
        // The level is kept as the enum name and rebuilt here with fromString.
        return StrengthenTechniqueLevel.fromString(data.strengthenTechniqueLevel);
    }

    public static StrengthenTechniqueLevel getLevel(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return getLevel(serverPlayer);
        }
        // A client player only has the tier number that applyClientState stored, so the level is
        // rebuilt from that tier.
        return StrengthenTechniqueLevel.fromTier(
            player.getPersistentData().m_128451_(CLIENT_TAG_TIER));
    }

    public static void setLevel(ServerPlayer player, StrengthenTechniqueLevel level) {
        JjkzPlayerDataStorage.PlayerDataEntry data = getData(player);
        // The level is written before forceDisable runs, so the sync that forceDisable triggers
        // already reports UNLEARNED.
        data.strengthenTechniqueLevel = level.name();

        // 变为未习得时强制关闭强化术。
        if (level == StrengthenTechniqueLevel.UNLEARNED) {
            forceDisable(player);
        }

        // The storage is marked dirty and the client state resent before the skill bar sync and
        // the bonus recompute, whatever the new level is.
        markDirty(player);
        syncToClient(player);
        // 等级变化后把技能栏同步到客户端。
        TechniqueSkillSetRegistry.syncSkillBarToClient(player);
        // 等级变化后立即重算加成。
        CursedGradeBonuses.applyAll(player);
    }

    public static boolean hasLearned(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return getLevel(serverPlayer) != StrengthenTechniqueLevel.UNLEARNED;
        }
        // On a client the answer is the learned flag that was last synced, not a check on the
        // level.
        return player.getPersistentData().m_128471_(CLIENT_TAG_LEARNED);
    }

    public static boolean isActive(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return getData(serverPlayer).strengthenActive;
        }
        return player.getPersistentData().m_128471_(CLIENT_TAG_ACTIVE);
    }

    /** 当前强化术等级带来的维持代价缩减。 */
    public static double getMaintainCostReduction(ServerPlayer player) {
        return getLevel(player).getMaintainCostReduction();
    }

    public static void applyClientState(Player player, boolean learned, int tier, boolean active) {
        player.getPersistentData().m_128379_(CLIENT_TAG_LEARNED, learned);
        // Negative tiers are stored as 0.
        player.getPersistentData().m_128405_(CLIENT_TAG_TIER, Math.max(0, tier));
        player.getPersistentData().m_128379_(CLIENT_TAG_ACTIVE, active);
    }

    public static boolean toggle(ServerPlayer player) {
        // Returns false only when the technique is not learned; turning the switch off and turning
        // it on both return true.
        if (!hasLearned(player)) {
            player.m_5661_(Component.m_237113_("你还没有习得强化术")
                .m_130940_(ChatFormatting.RED), true);
            return false;
        }

        if (isActive(player)) {
            setActive(player, false);
            player.m_5661_(Component.m_237113_("强化术已解除")
                .m_130940_(ChatFormatting.GRAY), true);
            return true;
        }

        setActive(player, true);
        // The daily upgrade hook runs only when the switch is turned on, not when it is turned
        // off.
        TechniqueDailyUpgradeLogic.onStrengthenTechniqueUsed(player);
        player.m_5661_(Component.m_237113_("强化术已发动")
            .m_130940_(ChatFormatting.GOLD), true);
        return true;
    }

    public static void forceDisable(ServerPlayer player) {
        // Does nothing when the switch is already off, so calling it on every level change is
        // harmless.
        if (!isActive(player)) {
            return;
        }

        setActive(player, false);
    }

    private static void setActive(ServerPlayer player, boolean active) {
        JjkzPlayerDataStorage.PlayerDataEntry data = getData(player);
        // An unchanged switch returns early, so there is no dirty mark, sync or bonus recompute.
        if (data.strengthenActive == active) {
            return;
        }

        data.strengthenActive = active;
        markDirty(player);
        syncToClient(player);
        // 开关状态变化后立即重算加成。
        CursedGradeBonuses.applyAll(player);
    }

    private static void syncToClient(ServerPlayer player) {
        ModNetwork.sendStrengthenTechniqueLearnedSync(player, hasLearned(player), getLevel(player).getTier(),
            isActive(player));
    }

    /**
     * 强化术升级概率百分比，限制在 0-8 之间。
     */
    public static int getUpgradeChancePercent(ServerPlayer player) {
        // The value is clamped on read as well as on write, so an out-of-range stored number still
        // comes back in 0..8. For example, 12 reads as 8 and -3 reads as 0.
        return Math.max(0, Math.min(8, getData(player).strengthenTechniqueUpgradeChance));
    }

    public static void setUpgradeChancePercent(ServerPlayer player, int percent) {
        getData(player).strengthenTechniqueUpgradeChance = Math.max(0, Math.min(8, percent));
        // Only marks the storage dirty; the percent is not sent to the client.
        markDirty(player);
    }

    private static JjkzPlayerDataStorage.PlayerDataEntry getData(ServerPlayer player) {
        // Initialization runs before every entry lookup, so every getter and setter here goes
        // through it first.
        PlayerCursedEnergyData.initializeIfAbsent(player);
        return JjkzPlayerDataStorage.get(player).getOrCreate(player);
    }

    private static void markDirty(ServerPlayer player) {
        JjkzPlayerDataStorage.get(player).m_77762_();
    }
}
