/*
 * Awards the single heavenly_restriction advancement by passing each of its criterion keys to the
 * player's PlayerAdvancements. No condition is checked here, so callers decide when it is earned.
 */
package com.caldanor.jujutsukaisenzone.advancement;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

/** Grants the heavenly restriction advancement. */
public final class HeavenlyRestrictionAdvancements {

    private static final ResourceLocation HEAVENLY_RESTRICTION = ResourceLocation.fromNamespaceAndPath(
            "jujutsukaisenzone", "heavenly_restriction");

    private HeavenlyRestrictionAdvancements() {}

    public static void grant(ServerPlayer player) {
        // If the lookup yields null, the method returns and nothing is awarded.
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(HEAVENLY_RESTRICTION);
        if (advancement == null) {
            return;
        }

        PlayerAdvancements progress = player.m_8960_();
        for (String criterion : advancement.m_138325_().keySet()) {
            progress.m_135988_(advancement, criterion);
        }
    }
}
