/*
 * Holds whether mimicry is active for a player. On the server the flag lives in the player's
 * JjkzPlayerDataStorage entry. On the client it is a persistent-data boolean that
 * applyClientActive writes from synced data. toggle, forceDisable and onTechniqueChanged route
 * every change through setActive. setActive updates storage, sends a mimicry sync, reapplies grade
 * bonuses and, for the shrine technique, resends the skill bar.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.mimicry.MimicryCharacterRegistry;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDailyUpgradeLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkillSetRegistry;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 降灵术开启状态：服务端保存在玩家数据存储中，客户端读取同步下来的 NBT。
 */
public final class PlayerMimicryData {
    private static final String TAG_MIMICRY_ACTIVE = "jujutsukaisenzone_mimicry_active";

    private PlayerMimicryData() {
    }

    public static boolean isActive(Player player) {
        // Server players read their storage entry, which is created if absent, so the client-side
        // tag is never consulted on the server.
        if (player instanceof ServerPlayer serverPlayer) {
            return JjkzPlayerDataStorage.get(serverPlayer)
                    .getOrCreate(serverPlayer)
                    .mimicryActive;
        }
        return player.getPersistentData().m_128471_(TAG_MIMICRY_ACTIVE);
    }

    public static void applyClientActive(Player player, boolean active) {
        player.getPersistentData().m_128379_(TAG_MIMICRY_ACTIVE, active);
    }

    public static String getActiveCharacterId(Player player) {
        // Returns null while inactive. Otherwise the id is resolved from the current innate
        // technique, and that resolution can itself return null.
        if (!isActive(player)) {
            return null;
        }
        return MimicryCharacterRegistry.resolveCharacterId(
                PlayerTechniqueData.getInnateTechnique(player));
    }

    public static boolean toggle(ServerPlayer player) {
        // Checks run in order: not learned, then switch off if already active, then whether the
        // registry resolves the technique. Only the first and third checks return false.
        if (!PlayerSeanceTechniqueData.hasLearned(player)) {
            player.m_5661_(
                    Component.m_237113_("你还没有习得降灵术")
                            .m_130940_(ChatFormatting.RED),
                    true);
            return false;
        }
        if (isActive(player)) {
            setActive(player, false);
            player.m_5661_(
                    Component.m_237113_("降灵术已解除")
                            .m_130940_(ChatFormatting.GRAY),
                    true);
            return true;
        }
        String technique = PlayerTechniqueData.getInnateTechnique(player);
        if (MimicryCharacterRegistry.resolveFromTechnique(technique).isEmpty()) {
            player.m_5661_(
                    Component.m_237113_("当前术式无法降灵")
                            .m_130940_(ChatFormatting.RED),
                    true);
            return false;
        }
        setActive(player, true);
        // Daily upgrade progress is credited only when mimicry is switched on, not when it is
        // turned off.
        TechniqueDailyUpgradeLogic.onSeanceTechniqueUsed(player);
        player.m_5661_(
                Component.m_237113_("降灵术已发动")
                        .m_130940_(ChatFormatting.AQUA),
                true);
        return true;
    }

    public static void forceDisable(ServerPlayer player) {
        if (!isActive(player)) {
            return;
        }
        setActive(player, false);
    }

    public static void onTechniqueChanged(ServerPlayer player, String newTechniqueId) {
        if (!isActive(player)) {
            return;
        }
        // If the new technique has no character, mimicry is switched off, and setActive handles
        // that sync. Otherwise a sync is sent so the client sees the change.
        if (MimicryCharacterRegistry.resolveCharacterId(newTechniqueId) == null) {
            forceDisable(player);
            return;
        }
        ModNetwork.sendMimicrySync(player);
    }

    private static void setActive(ServerPlayer player, boolean active) {
        JjkzPlayerDataStorage.PlayerDataEntry data = JjkzPlayerDataStorage.get(player).getOrCreate(player);
        // Does nothing when the value is unchanged, which avoids repeated syncs and bonus
        // reapplication.
        if (data.mimicryActive == active) {
            return;
        }
        data.mimicryActive = active;
        JjkzPlayerDataStorage.get(player).m_77762_();
        ModNetwork.sendMimicrySync(player);
        CursedGradeBonuses.applyAll(player);
        // Only the shrine technique's skill bar is resent when mimicry changes.
        if ("shrine".equals(PlayerTechniqueData.getInnateTechnique(player))) {
            TechniqueSkillSetRegistry.syncSkillBarToClient(player);
        }
    }
}
