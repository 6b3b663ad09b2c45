/*
 * Reports whether the mod with id "mcg" is loaded, querying Forge's mod list on each call.
 */
package com.caldanor.jujutsukaisenzone.compat;

import net.minecraftforge.fml.ModList;

public final class McgPresence {
    public static final String MOD_ID = "mcg";

    private McgPresence() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }
}
