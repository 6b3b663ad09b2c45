/*
 * Reports whether the StylizedDamage mod is loaded, using Forge's ModList; the compat entry points
 * check this before touching that mod's API.
 */
package com.caldanor.jujutsukaisenzone.compat;

import net.minecraftforge.fml.ModList;

/**
 * 判断是否加载了模组 <strong>StylizedDamage</strong>（modId {@code stylizeddamage}）。
 */
public final class StylizedDamagePresence {

    public static final String MOD_ID = "stylizeddamage";

    private StylizedDamagePresence() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }
}
