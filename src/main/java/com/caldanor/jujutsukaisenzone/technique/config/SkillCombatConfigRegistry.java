/*
 * Keeps a table that maps each skill id to stat keys, with a linear stat definition for each key,
 * and answers requests for scaled combat values for an owner. The table starts as hard-coded
 * defaults with baseline grade 1. reloadFromSpecDefaults rebuilds it from Config values and swaps
 * the volatile reference in a single write, so resolve calls take no lock and see either the whole
 * old table or the whole new one. Each resolve call looks up one definition, which adds perRank
 * times the owner's growth steps to its baseline. An unknown skill id or stat key throws.
 */
package com.caldanor.jujutsukaisenzone.technique.config;

import com.caldanor.jujutsukaisenzone.Config;
import com.caldanor.jujutsukaisenzone.entity.util.SpecialEffectChunkForce;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Combat stats per skill (damage, radius, chunks), scaled by the owner's growth steps.
 * <p>
 * Design notes:
 * <ul>
 * <li>{@link #buildCodeDefaults()} holds the code defaults used until {@link #reloadFromSpecDefaults()} loads the values from {@link Config}.</li>
 * <li>{@link #entries} is a volatile reference to an immutable Map; resolving is lock-free and a reload swaps the reference.</li>
 * <li>All resolve methods accept a {@code null} owner.</li>
 * </ul>
 */
public final class SkillCombatConfigRegistry {

    // ===== Entry IDs =====

    // Limitless

    public static final String SKILL_LIMITLESS_BLUE = "limitless_blue";

    /**
     * These ids are the outer map keys, and callers pass them back to the resolve methods, so a
     * renamed value makes lookups throw.
     */
    public static final String SKILL_LIMITLESS_BLUE_STRANGLE = "limitless_blue_strangle";

    public static final String SKILL_LIMITLESS_DARK_STAR = "limitless_dark_star";

    public static final String SKILL_LIMITLESS_RED = "limitless_red";

    public static final String SKILL_LIMITLESS_REMOTE_PURPLE = "limitless_remote_murasaki";

    // Malevolent Shrine

    public static final String SKILL_SHRINE_KAI = "shrine_kai";
    public static final String SKILL_SHRINE_KAI_FLYOBJ = "shrine_kai_flyobj";
    public static final String SKILL_SHRINE_HACHI = "shrine_hachi";
    public static final String SKILL_SHRINE_DOMAIN = "shrine_domain";

    /**
     * Currently active entries. Volatile reference + immutable Map, resolve lock-free;
     * reload replaces this reference.
     */
    private static volatile Map<String, Map<String, SkillCombatStatDef>> entries = buildCodeDefaults();

    /**
     * The class holds only static state and methods, so it is never instantiated.
     */
    private SkillCombatConfigRegistry() {}

    // ===== Load =====

    public static void reloadFromSpecDefaults() {
        // Every reloaded stat is anchored at this configured grade, whereas the code defaults are
        // anchored at grade 1.
        int baseline = Config.skillCombatBaselineGrade;
        // With combat power scaling enabled, per-rank damage growth is switched off.
        double cps = Config.combatPowerScalingEnabled ? 0.0 : 1.0;

        // The new table is filled in a local map first and published only at the end, so readers
        // never see it half built.
        Map<String, Map<String, SkillCombatStatDef>> tmp = new HashMap<>();

        // Only the damage-type perRank values are multiplied by cps; radius, explosion power and
        // flight chunks keep their growth even when combat power scaling is on.
        put(tmp, SKILL_LIMITLESS_BLUE,
                stat("damage", Config.limitlessBlueDamageBaseline, Config.limitlessBlueDamagePerRank * cps, baseline),
                stat("pull_radius", Config.limitlessBluePullRadiusBaseline, Config.limitlessBluePullRadiusPerRank, baseline));
        put(tmp, SKILL_LIMITLESS_BLUE_STRANGLE,
                stat("damage", Config.limitlessBlueStrangleDamageBaseline, Config.limitlessBlueStrangleDamagePerRank * cps, baseline));
        put(tmp, SKILL_LIMITLESS_DARK_STAR,
                stat("scratch_damage", Config.limitlessDarkStarScratchDamageBaseline, Config.limitlessDarkStarScratchDamagePerRank * cps, baseline),
                stat("damage", Config.limitlessDarkStarDamageBaseline, Config.limitlessDarkStarDamagePerRank * cps, baseline));
        put(tmp, SKILL_LIMITLESS_RED,
                stat("explosion_power", Config.limitlessRedExplosionPowerBaseline, Config.limitlessRedExplosionPowerPerRank, baseline),
                stat("knockback_radius", Config.limitlessRedKnockbackRadiusBaseline, Config.limitlessRedKnockbackRadiusPerRank, baseline));
        put(tmp, SKILL_LIMITLESS_REMOTE_PURPLE,
                stat("max_flight_chunks", Config.limitlessRemoteMurasakiMaxFlightChunksBaseline,
                        Config.limitlessRemoteMurasakiMaxFlightChunksPerRank, baseline));

        put(tmp, SKILL_SHRINE_KAI,
                stat("damage", Config.shrineKaiDamageBaseline, Config.shrineKaiDamagePerRank * cps, baseline));
        put(tmp, SKILL_SHRINE_KAI_FLYOBJ,
                stat("damage", Config.shrineKaiFlyobjDamageBaseline, Config.shrineKaiFlyobjDamagePerRank * cps, baseline));
        put(tmp, SKILL_SHRINE_HACHI,
                stat("damage", Config.shrineHachiDamageBaseline, Config.shrineHachiDamagePerRank * cps, baseline));
        put(tmp, SKILL_SHRINE_DOMAIN,
                stat("slash_damage", Config.shrineDomainSlashDamageBaseline, Config.shrineDomainSlashDamagePerRank * cps, baseline),
                stat("power_slash_damage", Config.shrineDomainPowerSlashDamageBaseline, Config.shrineDomainPowerSlashDamagePerRank * cps, baseline));

        // Publishes the new table in one volatile write; a resolve call that is already running
        // finishes against the map it already read.
        entries = Map.copyOf(tmp);
    }

    // ===== resolve API =====
    public static float resolveFloat(String entryId, String statKey, @Nullable LivingEntity owner) {
        // Narrows the double result, for example Blue damage with default values at 3 steps gives
        // 0.4 + 0.1 × 3 ≈ 0.7.
        return stat(entryId, statKey).resolveFloat(owner);
    }

    public static double resolveDouble(String entryId, String statKey, @Nullable LivingEntity owner) {
        return stat(entryId, statKey).resolveDouble(owner);
    }

    /**
     * Rounds rather than truncates, so a resolved 63.5 becomes 64.
     */
    public static int resolveInt(String entryId, String statKey, @Nullable LivingEntity owner) {
        return stat(entryId, statKey).resolveInt(owner);
    }

    /**
     * Maximum flight distance of the remote purple in blocks.
     * The config value is measured in chunks.
     */
    public static double resolveRemoteMurasakiMaxFlightDistance(@Nullable LivingEntity owner) {
        // With the default table, perRank is 0, so this gives 64 chunks at every step count before
        // conversion to blocks.
        int chunks = resolveInt(SKILL_LIMITLESS_REMOTE_PURPLE, "max_flight_chunks", owner);
        return SpecialEffectChunkForce.blocksFromChunks(chunks);
    }

    /**
     * Throws IllegalArgumentException instead of returning a default, so a mistyped id or key
     * fails at the call site rather than yielding 0 damage.
     */
    private static SkillCombatStatDef stat(String entryId, String statKey) {
        Map<String, SkillCombatStatDef> entry = entries.get(entryId);
        if (entry == null) {
            throw new IllegalArgumentException("Unknown skill combat entry: " + entryId);
        }
        SkillCombatStatDef def = entry.get(statKey);
        if (def == null) {
            throw new IllegalArgumentException("Unknown stat '" + statKey + "' for entry: " + entryId);
        }
        return def;
    }

    // ===== Fallback and helpers =====
    /**
     * Fallback defaults used until {@link #reloadFromSpecDefaults()} runs.
     */
    private static Map<String, Map<String, SkillCombatStatDef>> buildCodeDefaults() {
        // These values are in effect from class load until the first reload.
        Map<String, Map<String, SkillCombatStatDef>> defaults = new HashMap<>();
        // Limitless
        put(defaults, SKILL_LIMITLESS_BLUE, stat("damage", 0.4F, 0.1F), stat("pull_radius", 20.0D, 1.0D));
        put(defaults, SKILL_LIMITLESS_BLUE_STRANGLE, stat("damage", 0.8F, 0.1F));
        // Float literals such as 0.05F widen to double, so the stored perRank is the nearest float
        // value, not exactly 0.05.
        put(defaults, SKILL_LIMITLESS_DARK_STAR, stat("scratch_damage", 0.4F, 0.05F), stat("damage", 0.5D, 0.08F));
        put(defaults, SKILL_LIMITLESS_RED, stat("explosion_power", 14.0D, 2.0D), stat("knockback_radius", 18.0D, 0.0D));
        put(defaults, SKILL_LIMITLESS_REMOTE_PURPLE, stat("max_flight_chunks", 64.0D, 0.0D));
        // Malevolent Shrine
        put(defaults, SKILL_SHRINE_KAI, stat("damage", 0.5D, 0.10F));
        put(defaults, SKILL_SHRINE_KAI_FLYOBJ, stat("damage", 0.5D, 0.10F));
        put(defaults, SKILL_SHRINE_HACHI, stat("damage", 0.25D, 0.10F));
        // Here baseline is a float and perRank a double: slash damage is 0.15 at grade 1 and grows
        // by 0.25 for each step.
        put(defaults, SKILL_SHRINE_DOMAIN,
                stat("slash_damage", 0.15F, 0.25D), stat("power_slash_damage", 0.30F, 0.50D));
        return defaults;
    }

    private static void put(Map<String, Map<String, SkillCombatStatDef>> map,
                            String entryId, SkillCombatStatDef... stats) {
        // A duplicate stat key within one call keeps the last definition, and a repeated entryId
        // replaces the whole earlier entry.
        Map<String, SkillCombatStatDef> entry = new HashMap<>();
        for (SkillCombatStatDef def : stats) {
            entry.put(def.key(), def);
        }
        map.put(entryId, entry);
    }

    /**
     * Default overload with {@code baselineGrade=1}.
     */
    private static SkillCombatStatDef stat(String key, double baseline, double perRank) {
        // The three-argument record constructor fixes baselineGrade at 1.
        return new SkillCombatStatDef(key, baseline, perRank);
    }

    /**
     * Used by the reload path to anchor every stat at the configured baseline grade.
     */
    private static SkillCombatStatDef stat(String key, double baseline, double perRank, int baselineGrade) {
        return new SkillCombatStatDef(key, baseline, perRank, baselineGrade);
    }
}
