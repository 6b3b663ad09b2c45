/*
 * Reaches the optional Config Menus for Forge mod only through reflection, so that mod is never
 * needed at compile time, and null means no screen could be made.
 */
package com.caldanor.jujutsukaisenzone.client.compat;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * 反射接入 Config Menus for Forge，避免未安装时硬依赖。
 */
public final class ForgeConfigScreensIntegration {

    private ForgeConfigScreensIntegration() {
    }

    @Nullable
    public static Screen tryCreate(Screen parent) {
        // The mod-list check comes first so the class lookup is never tried when the mod is
        // absent.
        if (!ModList.get().isLoaded("forgeconfigscreens")) {
            return null;
        }
        try {
            Class<?> screensClass = Class.forName("fuzs.forgeconfigscreens.ForgeConfigScreens");
            // A null receiver fits a static method, called with the parent screen and this mod's
            // id.
            return (Screen) screensClass.getMethod("createConfigScreen", Screen.class, String.class)
                    .invoke(null, parent, "jujutsukaisenzone");
        } catch (ReflectiveOperationException ignored) {
            // Any reflective failure, such as a missing method, yields null so the caller can fall
            // back.
            return null;
        }
    }
}
