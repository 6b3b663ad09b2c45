// Stand-in for net.minecraftforge.client.ConfigScreenHandler: only the members this mod calls.
package net.minecraftforge.client;

import java.util.function.BiFunction;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class ConfigScreenHandler {
    /** The mod's config screen, made from the game and the screen it opens over. */
    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction) {
    }
}
