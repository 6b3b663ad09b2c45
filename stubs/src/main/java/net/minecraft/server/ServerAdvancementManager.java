// Stand-in for Minecraft's ServerAdvancementManager: only the members this mod calls.
// Like the game's, it is a reload listener over data/<ns>/advancements/*.json; each advancement keeps its
// criteria by name (triggers are not read: only code grants them here).
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.Criterion;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class ServerAdvancementManager extends SimpleJsonResourceReloadListener {
    private final Map<ResourceLocation, Advancement> advancements = new HashMap<>();

    public ServerAdvancementManager() {
        super(new Gson(), "advancements");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> prepared, ResourceManager manager, ProfilerFiller profiler) {
        advancements.clear();
        prepared.forEach((id, json) -> {
            Map<String, Criterion> criteria = new LinkedHashMap<>();
            JsonObject object = json.getAsJsonObject();
            if (object.has("criteria")) {
                object.getAsJsonObject("criteria").keySet().forEach(name -> criteria.put(name, new Criterion()));
            }
            advancements.put(id, new Advancement(id, criteria));
        });
    }

    /** getAdvancement */
    public Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }

    /** getAllAdvancements */
    public Collection<Advancement> m_136028_() {
        return advancements.values();
    }
}
