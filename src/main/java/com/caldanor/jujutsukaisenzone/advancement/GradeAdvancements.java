/*
 * Awards a faction's grade advancements from the player's stored experience. The faction id picks
 * a prefix, and each threshold the experience has reached adds its matching suffix. Each resulting
 * id is then granted criterion by criterion. Every reached threshold is checked, not only the
 * highest, so lower grades are granted along with higher ones.
 */
package com.caldanor.jujutsukaisenzone.advancement;

import com.caldanor.jujutsukaisenzone.player.PlayerCursedGradeData;
import com.caldanor.jujutsukaisenzone.player.PlayerFactionData;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

/** Advancements for reaching grade experience thresholds. */
public final class GradeAdvancements {

    /** Experience thresholds for grades 4, 3, 2, 1, and special. */
    private static final int[] THRESHOLDS = {50, 500, 1500, 2800, 4000};

    /** ID suffixes matching {@link #THRESHOLDS} order. */
    private static final String[] ID_SUFFIXES = {"grade_4", "grade_3", "grade_2", "grade_1", "special"};

    private GradeAdvancements() {}

    /** Grants every grade advancement of the player's faction whose threshold the player's experience has reached. */
    public static void syncForPlayer(ServerPlayer player) {
        String prefix = factionAdvancementPrefix(PlayerFactionData.getFactionId(player));
        if (prefix == null) {
            return;
        }

        int xp = PlayerCursedGradeData.getExperience(player);
        // Thresholds are ascending. For example, 1600 xp passes 50, 500 and 1500, so it grants the
        // prefix's grade_4, grade_3 and grade_2 advancements but not grade_1 or special.
        for (int i = 0; i < THRESHOLDS.length; i++) {
            if (xp >= THRESHOLDS[i]) {
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                        "jujutsukaisenzone", prefix + "_" + ID_SUFFIXES[i]);
                grantAdvancement(player, id);
            }
        }
    }

    /**
     * Returns the id unchanged for the three known factions and null otherwise, which makes
     * syncForPlayer skip the player. A null factionId throws NullPointerException in this switch.
     */
    private static String factionAdvancementPrefix(String factionId) {
        return switch (factionId) {
            case "sorcerer" -> "sorcerer";
            case "curse_user" -> "curse_user";
            case "curse_spirit" -> "curse_spirit";
            default -> null;
        };
    }

    /**
     * Same awarding steps as FactionAdvancements.grantForFaction: a null lookup returns early,
     * otherwise every criterion key is passed to m_135988_.
     */
    private static void grantAdvancement(ServerPlayer player, ResourceLocation advancementId) {
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(advancementId);
        if (advancement == null) {
            return;
        }

        PlayerAdvancements advancements = player.m_8960_();
        for (String criterion : advancement.m_138325_().keySet()) {
            advancements.m_135988_(advancement, criterion);
        }
    }
}
