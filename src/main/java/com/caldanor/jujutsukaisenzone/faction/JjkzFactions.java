/*
 * Stores the faction of non-player entities as a string in their persistent data, resolves players
 * through PlayerFactionData instead, and copies the value to and from a save tag. An empty string
 * means no faction.
 */
package com.caldanor.jujutsukaisenzone.faction;

import com.caldanor.jujutsukaisenzone.player.PlayerFactionData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * 非玩家实体的阵营：存在实体的持久数据里，存档时另写一份到实体 NBT。
 * 玩家的阵营由 {@link PlayerFactionData} 保存。
 */
public final class JjkzFactions {

    private static final String TAG_FACTION = "jujutsukaisenzone_faction";

    private JjkzFactions() {
    }

    public static void assign(LivingEntity entity, String factionId) {
        // Null is stored as an empty string, so a faction written here never reads back as null.
        entity.getPersistentData().m_128359_(TAG_FACTION, factionId == null ? "" : factionId);
    }

    /** 分配给该实体的阵营；未分配为空字符串。 */
    public static String assigned(LivingEntity entity) {
        return entity.getPersistentData().m_128461_(TAG_FACTION);
    }

    /** 玩家取其所选阵营，其余实体取分配的阵营。 */
    public static String resolve(LivingEntity entity) {
        if (entity instanceof Player player) {
            // A player's own choice wins; any faction value in the player's persistent data is
            // ignored.
            return PlayerFactionData.getFactionId(player);
        }
        return assigned(entity);
    }

    /** 咒术师、诅咒师、咒灵三方之一；平民与未分配不算。 */
    public static boolean isThree(String factionId) {
        return PlayerFactionData.FACTION_SORCERER.equals(factionId)
                || PlayerFactionData.FACTION_CURSE_USER.equals(factionId)
                || PlayerFactionData.FACTION_CURSE_SPIRIT.equals(factionId);
    }

    public static void copyToSave(LivingEntity entity, CompoundTag tag) {
        String factionId = assigned(entity);
        // An unassigned entity writes no key, so its save tag stays unchanged.
        if (!factionId.isEmpty()) {
            tag.m_128359_(TAG_FACTION, factionId);
        }
    }

    public static void restoreFromSave(LivingEntity entity, CompoundTag tag) {
        // Without the key, the current persistent value is kept rather than cleared.
        if (tag.m_128441_(TAG_FACTION)) {
            assign(entity, tag.m_128461_(TAG_FACTION));
        }
    }
}
