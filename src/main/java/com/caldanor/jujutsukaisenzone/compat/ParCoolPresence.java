/*
 * Queries Forge's mod list for "parcool" and "epicparcool". Aerial integration counts as available
 * only when both are loaded. Each call queries the list again, with no caching.
 */
package com.caldanor.jujutsukaisenzone.compat;

import net.minecraftforge.fml.ModList;

public final class ParCoolPresence {
    private static final String MOD_PARCOOL = "parcool";
    private static final String MOD_EPIC_PARCOOL = "epicparcool";

    private ParCoolPresence() {
    }

    public static boolean isParCoolLoaded() {
        return ModList.get().isLoaded(MOD_PARCOOL);
    }

    public static boolean isEpicParCoolLoaded() {
        return ModList.get().isLoaded(MOD_EPIC_PARCOOL);
    }

    public static boolean isAerialIntegrationAvailable() {
        // The && short-circuits, so the second lookup is skipped when parcool is absent.
        return isParCoolLoaded() && isEpicParCoolLoaded();
    }
}
