/*
 * Turns the JSON files of the mob_combat_stats data directory into per-entity MobCombatStats and
 * installs them in MobCombatStatsRegistry. The superclass finds and parses the files, then passes
 * them to apply keyed by location. apply reads each object's entries, skips unusable keys with a
 * warning, and builds each value through parseStats, parsePoise and the read helpers. The finished
 * map replaces the registry in one call, so an entry removed from data disappears on the next
 * reload.
 */
package com.caldanor.jujutsukaisenzone.entity.combat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

/**
 * Loads mob combat stats from data (jujutsukaisenzone:mob_combat_stats/*.json)
 * with hot-reload (/reload).
 */
public final class MobCombatStatsReloadListener extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    public static final String DIRECTORY = "mob_combat_stats";

    public MobCombatStatsReloadListener() {
        super(GSON, DIRECTORY);
    }

    /**
     * Called with every parsed file in the directory. It fills a fresh map instead of editing the
     * registry, so the registry keeps its old contents until the final replaceAll.
     */
    @Override
    protected void apply(Map<ResourceLocation, JsonElement> prepared, ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, MobCombatStats> next = new HashMap<>();
        int fileCount = 0;
        for (Map.Entry<ResourceLocation, JsonElement> file : prepared.entrySet()) {
            if (!file.getValue().isJsonObject()) {
                LOGGER.warn("[{}] skip non-object mob combat stats file {}", "jujutsukaisenzone", file.getKey());
                continue;
            }
            fileCount++;
            JsonObject root = file.getValue().getAsJsonObject();
            // Accepts both layouts: {"entries": {"minecraft:zombie": {...}}} and a flat
            // {"minecraft:zombie": {...}} give the same entry. If "entries" is present but not an
            // object, the root is used and that key is dropped below.
            JsonObject entries = root.has("entries") && root.get("entries").isJsonObject()
                    ? root.getAsJsonObject("entries")
                    : root;
            for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
                String key = entry.getKey();
                // Keys starting with _ are never read as entries. "entries" is skipped so that a
                // non-object "entries" in a flat file is not taken for an entity id.
                if (key.startsWith("_") || "entries".equals(key)) {
                    continue;
                }
                ResourceLocation entityId = ResourceLocation.m_135820_(key);
                // A null result from the parse above means the key is not a usable id; only that
                // entry is skipped, not the file.
                if (entityId == null) {
                    LOGGER.warn("[{}] invalid entity id '{}' in {}", "jujutsukaisenzone", key, file.getKey());
                    continue;
                }
                if (!entry.getValue().isJsonObject()) {
                    LOGGER.warn("[{}] stats for {} must be an object in {}", "jujutsukaisenzone", key, file.getKey());
                    continue;
                }
                // A later entry for the same id, in this or another file, replaces the earlier
                // one.
                next.put(entityId, parseStats(entry.getValue().getAsJsonObject()));
            }
        }
        MobCombatStatsRegistry.replaceAll(next);
        LOGGER.info("[{}] loaded {} mob combat stats entr{} from {} file{}",
                "jujutsukaisenzone", next.size(), next.size() == 1 ? "y" : "ies",
                fileCount, fileCount == 1 ? "" : "s");
    }

    private static MobCombatStats parseStats(JsonObject json) {
        return new MobCombatStats(
                readPoint(json, "physical_resistance"),
                readPoint(json, "technique_resistance"),
                readPoint(json, "physical_penetration"),
                readPoint(json, "technique_penetration"),
                parsePoise(json)
        );
    }

    private static PoiseStats parsePoise(JsonObject json) {
        if (!json.has("poise") || !json.get("poise").isJsonObject()) {
            return null;
        }
        JsonObject block = json.getAsJsonObject("poise");
        // value defaults to 0, and PoiseStats.enabled is false for a pool of 0, so a block without
        // value turns poise off. damage_reduction defaults to the -1 sentinel, which means
        // reduction is derived from toughness.
        return new PoiseStats(
                readDouble(block, "value", 0),
                readDouble(block, "regen", PoiseStats.DEFAULT_REGEN),
                readDouble(block, "damage_reduction", PoiseStats.REDUCTION_DERIVED),
                readBool(block, "specialized", true),
                readDouble(block, "resistance", PoiseStats.DEFAULT_POISE_RESISTANCE)
        );
    }

    private static double readPoint(JsonObject json, String key) {
        if (!json.has(key)) {
            return 0;
        }
        return GsonHelper.m_144784_(json, key);
    }

    private static double readDouble(JsonObject json, String key, double fallback) {
        // Absent, null, object or array values all fall back; for example "regen": {} gives
        // DEFAULT_REGEN.
        if (!json.has(key) || !json.get(key).isJsonPrimitive()) {
            return fallback;
        }
        return GsonHelper.m_144742_(json, key, fallback);
    }

    private static boolean readBool(JsonObject json, String key, boolean fallback) {
        if (!json.has(key) || !json.get(key).isJsonPrimitive()) {
            return fallback;
        }
        return GsonHelper.m_13855_(json, key, fallback);
    }
}
