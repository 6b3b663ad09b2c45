// Stand-in for Minecraft's SimpleJsonResourceReloadListener: only the members this mod calls.
// Reads data/<namespace>/<directory>/<path>.json into a map by namespace:path.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * A data file that fails to read or parse is printed to standard error and left out of the map,
 * where the game writes the error to its log instead.
 */
public abstract class SimpleJsonResourceReloadListener extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    @Override
    protected Map<ResourceLocation, JsonElement> m_5944_(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> result = new HashMap<>();
        String prefix = directory + "/";
        for (Map.Entry<ResourceLocation, Resource> file : manager.m_214159_(directory, id -> id.toString().endsWith(".json")).entrySet()) {
            String[] id = file.getKey().toString().split(":", 2);
            String path = id[1].substring(prefix.length(), id[1].length() - ".json".length());
            try (Reader reader = file.getValue().m_215508_()) {
                result.put(new ResourceLocation(id[0] + ":" + path), gson.fromJson(reader, JsonElement.class));
            } catch (Exception e) {
                System.err.println("Couldn't parse data file " + id[0] + ":" + path + " from " + file.getKey() + ": " + e);
            }
        }
        return result;
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> prepared, ResourceManager manager, ProfilerFiller profiler) {
        apply(prepared, manager, profiler);
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> prepared, ResourceManager manager, ProfilerFiller profiler);
}
