/*
 * Stores and reads a player's faction id, turns typed faction names into ids, and turns ids into
 * Chinese display names. On a ServerPlayer the id lives in the player's JjkzPlayerDataStorage
 * entry; for any other Player it is a string tag in persistent data. On the server, setting a
 * faction then grants faction advancements, sends a network sync, syncs grade advancements and
 * tries a random innate technique awakening, in that order.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.advancement.FactionAdvancements;
import com.caldanor.jujutsukaisenzone.advancement.GradeAdvancements;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;

import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class PlayerFactionData {

    public static final String FACTION_SORCERER = "sorcerer";
    public static final String FACTION_CURSE_USER = "curse_user";
    public static final String FACTION_CURSE_SPIRIT = "curse_spirit";
    public static final String FACTION_CIVILIAN = "civilian";

    private static final String TAG_FACTION = "jujutsukaisenzone_faction";

    private PlayerFactionData() {
    }

    /**
     * setFaction stores null as the empty string, so a player assigned null reads back as having
     * no faction.
     */
    public static boolean hasFaction(Player player) {
        return !getFactionId(player).isEmpty();
    }

    /**
     * Only the three non-civilian factions qualify; civilian, empty and unknown ids all fall to
     * false.
     */
    public static boolean canBindInnateTechnique(Player player) {
        return switch (getFactionId(player)) {
            case FACTION_SORCERER, FACTION_CURSE_USER, FACTION_CURSE_SPIRIT -> true;
            default -> false;
        };
    }

    public static String getFactionId(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return JjkzPlayerDataStorage.get(serverPlayer).getOrCreate(serverPlayer).factionId;
        }
        return player.getPersistentData().m_128461_(TAG_FACTION);
    }

    public static void setFaction(Player player, String factionId) {
        if (player instanceof ServerPlayer serverPlayer) {
            var data = JjkzPlayerDataStorage.get(serverPlayer).getOrCreate(serverPlayer);
            // Null is stored as the empty string, but the calls below still receive the raw
            // factionId, which may be null.
            data.factionId = factionId == null ? "" : factionId;
            JjkzPlayerDataStorage.get(serverPlayer).m_77762_();
            FactionAdvancements.grantForFaction(serverPlayer, factionId);
            ModNetwork.sendFactionSync(serverPlayer, factionId);
            GradeAdvancements.syncForPlayer(serverPlayer);
            // This runs after the new id is written to the entry, so anything it reads through
            // getFactionId sees the new faction.
            PlayerTechniqueData.tryRandomAwakenInnateTechnique(serverPlayer);
            return;
        }
        // Off the server only the local tag changes; no advancements, sync or awakening happen.
        player.getPersistentData().m_128359_(TAG_FACTION, factionId == null ? "" : factionId);
    }

    /**
     * Accepts the Chinese names, optionally wrapped in 【】, or the English ids in any case, with or
     * without the underscore. It returns null for null or unknown input. Example: " 【咒灵】 " trims
     * to "【咒灵】", loses the brackets and maps to curse_spirit. "CurseUser" lowercases to curseuser
     * and maps to curse_user.
     */
    public static String normalizeFactionInput(String raw) {
        if (raw == null) return null;
        String s = raw.trim();
        // The length check leaves a bare "【】" unstripped, so it matches nothing and gives null.
        if (s.startsWith("【") && s.endsWith("】") && s.length() > 2) {
            s = s.substring(1, s.length() - 1).trim();
        }
        return switch (s) {
            case "咒术师" -> FACTION_SORCERER;
            case "诅咒师" -> FACTION_CURSE_USER;
            case "咒灵" -> FACTION_CURSE_SPIRIT;
            case "平民" -> FACTION_CIVILIAN;
            default -> switch (s.toLowerCase(Locale.ROOT)) {
                case "sorcerer" -> FACTION_SORCERER;
                case "curse_user", "curseuser" -> FACTION_CURSE_USER;
                case "curse_spirit", "cursespirit" -> FACTION_CURSE_SPIRIT;
                case "civilian" -> FACTION_CIVILIAN;
                default -> null;
            };
        };
    }

    /**
     * Unknown ids come back unchanged. A null id throws NullPointerException, because a switch on
     * a null String does.
     */
    public static String getDisplayName(String factionId) {
        return switch (factionId) {
            case FACTION_SORCERER -> "咒术师";
            case FACTION_CURSE_USER -> "诅咒师";
            case FACTION_CURSE_SPIRIT -> "咒灵";
            case FACTION_CIVILIAN -> "平民";
            default -> factionId;
        };
    }
}
