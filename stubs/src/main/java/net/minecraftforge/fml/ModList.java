// Stand-in for net.minecraftforge.fml.ModList: only the members this mod calls.
package net.minecraftforge.fml;

import java.util.Set;

/** The loaded mods: Forge, Minecraft, this mod and the mods whose stand-ins are on the class path. */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> modIds = Set.of("minecraft", "forge", "jujutsukaisenzone", "geckolib", "epicfight",
            "ldlib", "photon", "shadered", "mcg", "cmdcam", "creativecore", "stylizeddamage");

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
