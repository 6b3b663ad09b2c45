// Stand-in for net.minecraftforge.fml.ModList: only the members this mod calls.
package net.minecraftforge.fml;

import java.util.Set;

/**
 * The loaded mods: Forge, Minecraft, this mod and the mods whose stand-ins are on the class path, and
 * ParCool and Epic x ParCool, which this mod only asks about (it calls none of their classes).
 */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> modIds = Set.of("minecraft", "forge", "jujutsukaisenzone", "geckolib", "epicfight",
            "ldlib", "photon", "shadered", "mcg", "cmdcam", "creativecore", "stylizeddamage", "parcool", "epicparcool");

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }

    public Set<String> getModIds() {
        return modIds;
    }
}
