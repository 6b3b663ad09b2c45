/*
 * Maps a faction id string to one of three fixed advancement ids, then passes each criterion key
 * of that advancement, one at a time, to the player's PlayerAdvancements through m_135988_. An
 * unknown faction id ends the call with no effect, and so does an id whose advancement lookup
 * returns null.
 */
package com.caldanor.jujutsukaisenzone.advancement;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

/**
 * Advancements granted when a player joins a faction; every criterion of the matching advancement is awarded.
 */
public final class FactionAdvancements {

    private static final ResourceLocation BECOME_SORCERER = ResourceLocation.fromNamespaceAndPath(
            "jujutsukaisenzone", "become_sorcerer");
    private static final ResourceLocation BECOME_CURSE_USER = ResourceLocation.fromNamespaceAndPath(
            "jujutsukaisenzone", "become_curse_user");
    private static final ResourceLocation BECOME_CURSE_SPIRIT = ResourceLocation.fromNamespaceAndPath(
            "jujutsukaisenzone", "become_curse_spirit");

    private FactionAdvancements() {}

    public static void grantForFaction(ServerPlayer player, String factionId) {
        // Only the exact strings sorcerer, curse_user and curse_spirit match. A null factionId
        // makes this String switch throw NullPointerException.
        ResourceLocation advancementId = switch (factionId) {
            case "sorcerer" -> BECOME_SORCERER;
            case "curse_user" -> BECOME_CURSE_USER;
            case "curse_spirit" -> BECOME_CURSE_SPIRIT;
            default -> null;
        };
        if (advancementId == null) {
            return;
        }

        // A null lookup result stops here, so no criterion is awarded.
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
