// Stand-in for com.lowdragmc.lowdraglib.utils.LocalizationUtils: only the members this mod calls.
package com.lowdragmc.lowdraglib.utils;

import net.minecraft.network.chat.Component;

public class LocalizationUtils {
    /** The text of a translation key with its arguments, as the game language gives it. */
    public static String format(String key, Object... args) {
        return Component.m_237110_(key, args).getString();
    }
}
