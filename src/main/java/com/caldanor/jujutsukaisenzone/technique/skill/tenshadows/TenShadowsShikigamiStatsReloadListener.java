/*
 * Loads shikigami stat rows from JSON files in the ten_shadows_shikigami_stats data directory and
 * publishes them to TenShadowsShikigamiStatsRegistry on each reload. Each file is sorted into
 * untamed or tamed-base by its path, and its entries are parsed into rows with per-field defaults.
 * Tamed-base files may also carry an owner_scaling block. The maps are rebuilt from scratch on
 * every reload and replaced in one call, so rows removed from the data disappear and shikigami
 * without rows fall back to the applier's EMPTY row.
 */
package com.caldanor.jujutsukaisenzone.technique.skill.tenshadows;

import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

public final class TenShadowsShikigamiStatsReloadListener extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    public static final String DIRECTORY = "ten_shadows_shikigami_stats";

    public TenShadowsShikigamiStatsReloadListener() {
        super(GSON, DIRECTORY);
    }

    protected void apply(Map<ResourceLocation, JsonElement> prepared, ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<TenShadowsShikigami, TenShadowsShikigamiStatRow> untamed = new EnumMap<>(TenShadowsShikigami.class);
        Map<TenShadowsShikigami, TenShadowsShikigamiStatRow> tamed = new EnumMap<>(TenShadowsShikigami.class);
        TenShadowsOwnerScaling scaling = TenShadowsOwnerScaling.DEFAULT;

        for (Map.Entry<ResourceLocation, JsonElement> file : prepared.entrySet()) {
            if (!file.getValue().isJsonObject()) {
                LOGGER.warn("[{}] skip non-object ten shadows stats file {}", "jujutsukaisenzone", file.getKey());
                continue;
            }
            JsonObject root = file.getValue().getAsJsonObject();
            String path = file.getKey().m_135815_();
            // Matches the word anywhere in the path; a path matching both counts as untamed for
            // its entries, though owner_scaling is still read from it.
            boolean isUntamed = path.endsWith("untamed") || path.contains("untamed");
            boolean isTamed = path.endsWith("tamed_base") || path.contains("tamed_base");
            if (!isUntamed && !isTamed) {
                LOGGER.warn("[{}] unrecognized ten shadows stats file {}, expected untamed/tamed_base", "jujutsukaisenzone", file.getKey());
                continue;
            }
            // Only tamed-base files supply scaling; if several do, the one processed last wins,
            // and with none the DEFAULT stays.
            if (isTamed && root.has("owner_scaling") && root.get("owner_scaling").isJsonObject()) {
                scaling = parseScaling(root.getAsJsonObject("owner_scaling"));
            }
            // Rows may sit under an entries object or directly at the root; in the root case the
            // key filter below skips the entries and owner_scaling keys.
            JsonObject entries = root.has("entries") && root.get("entries").isJsonObject()
                    ? root.getAsJsonObject("entries")
                    : root;
            Map<TenShadowsShikigami, TenShadowsShikigamiStatRow> target = isUntamed ? untamed : tamed;
            for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
                String key = entry.getKey();
                // Keys starting with an underscore are skipped entirely, without a warning.
                if (key.startsWith("_") || "entries".equals(key) || "owner_scaling".equals(key)) continue;
                TenShadowsShikigami shikigami = TenShadowsShikigami.byId(key);
                if (shikigami == null) {
                    LOGGER.warn("[{}] unknown shikigami id '{}' in {}", "jujutsukaisenzone", key, file.getKey());
                    continue;
                }
                // Mahoraga always uses the applier's fixed row, so data for it is logged and
                // dropped.
                if (shikigami == TenShadowsShikigami.MAHORAGA) {
                    LOGGER.warn("[{}] ignore mahoraga in {} (uses fixed profile)", "jujutsukaisenzone", file.getKey());
                    continue;
                }
                // Non-object values are dropped silently, and a later file with the same shikigami
                // overwrites the earlier row.
                if (!entry.getValue().isJsonObject()) continue;
                target.put(shikigami, parseRow(entry.getValue().getAsJsonObject()));
            }
        }

        TenShadowsShikigamiStatsRegistry.replace(untamed, tamed, scaling);
        LOGGER.info("[{}] ten shadows stats: untamed={} tamed_base={}",
                "jujutsukaisenzone", untamed.size(), tamed.size());
    }

    /**
     * Missing fields take defaults: max health 20, everything else 0. Powers are read as doubles
     * and rounded, so 7.5 becomes 8.
     */
    private static TenShadowsShikigamiStatRow parseRow(JsonObject json) {
        return new TenShadowsShikigamiStatRow(
                readDouble(json, "max_health", 20.0),
                readDouble(json, "armor", 0.0),
                readDouble(json, "physical_resistance", 0.0),
                readDouble(json, "technique_resistance", 0.0),
                readDouble(json, "physical_penetration", 0.0),
                readDouble(json, "technique_penetration", 0.0),
                (int) Math.round(readDouble(json, "physical_power", 0.0)),
                (int) Math.round(readDouble(json, "technique_power", 0.0)));
    }

    /**
     * Each missing rate keeps its DEFAULT value, so a file can override only some of the rates.
     */
    private static TenShadowsOwnerScaling parseScaling(JsonObject json) {
        TenShadowsOwnerScaling defaults = TenShadowsOwnerScaling.DEFAULT;
        return new TenShadowsOwnerScaling(
                readDouble(json, "physical_power_per_owner_physical", defaults.physicalPowerPerOwnerPhysical()),
                readDouble(json, "technique_power_per_owner_technique", defaults.techniquePowerPerOwnerTechnique()),
                readDouble(json, "max_health_per_owner_physical", defaults.maxHealthPerOwnerPhysical()),
                readDouble(json, "armor_per_owner_physical", defaults.armorPerOwnerPhysical()),
                readDouble(json, "physical_resistance_per_owner_physical", defaults.physicalResistancePerOwnerPhysical()),
                readDouble(json, "technique_resistance_per_owner_technique", defaults.techniqueResistancePerOwnerTechnique()),
                readDouble(json, "physical_penetration_per_owner_physical", defaults.physicalPenetrationPerOwnerPhysical()),
                readDouble(json, "technique_penetration_per_owner_technique", defaults.techniquePenetrationPerOwnerTechnique()));
    }

    /**
     * Only a missing key uses the fallback; a present key is read as a number by GsonHelper.
     */
    private static double readDouble(JsonObject json, String key, double fallback) {
        if (!json.has(key)) return fallback;
        return GsonHelper.m_144784_(json, key);
    }

    // Reload entry point of the parent listener; delegates to apply
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> prepared, ResourceManager manager, ProfilerFiller filler) {
        apply(prepared, manager, filler);
    }
}
