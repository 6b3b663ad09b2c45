// Stand-in for Minecraft's ResourceManager: only the members this mod calls.
// Only the members this stand-in's reload listeners call. The host supplies one (e.g. over the
// classpath's data/ folder).
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** listResources: the files under a folder of every namespace, by full path id. */
    Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);
}
