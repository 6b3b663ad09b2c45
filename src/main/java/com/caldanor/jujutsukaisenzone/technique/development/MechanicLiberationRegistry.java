/*
 * Keeps a static map from mechanic skill ID to the definition naming the active skill it needs and
 * its skill point cost. bootstrap empties and refills the map, so find and isLiberationMechanic
 * report nothing until it has run, and every later call rebuilds the same six entries.
 */
package com.caldanor.jujutsukaisenzone.technique.development;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Registry of mechanic-liberation definitions, keyed by mechanic skill ID.
 */
public final class MechanicLiberationRegistry {

    private static final Map<String, MechanicLiberationDef> BY_MECHANIC = new HashMap<>();

    private MechanicLiberationRegistry() {}

    public static void bootstrap() {
        // Clearing first means the map afterwards holds exactly the entries listed below, even
        // when bootstrap runs more than once.
        BY_MECHANIC.clear();
        register(new MechanicLiberationDef("judgment_gavel_forms",          "judgment_gavel",               3));
        register(new MechanicLiberationDef("judgment_sentencing",           "judgment_trial",               5));
        register(new MechanicLiberationDef("judgment_aggravation",          "judgment_accuse",              8));
        register(new MechanicLiberationDef("love_rendezvous_star_sling",    "love_rendezvous_star_gate",    5));
        register(new MechanicLiberationDef("love_rendezvous_star_chain",    "love_rendezvous_star_flight",  8));
        register(new MechanicLiberationDef("ratio_overtime_vow",            "ratio_mark",                   5));
    }

    private static void register(MechanicLiberationDef def) {
        // A later definition with the same mechanic ID replaces the earlier one.
        BY_MECHANIC.put(def.mechanicSkillId(), def);
    }

    public static Optional<MechanicLiberationDef> find(String mechanicSkillId) {
        // Null or blank IDs return empty without a map lookup, so isLiberationMechanic gives false
        // for them.
        if (mechanicSkillId == null || mechanicSkillId.isBlank()) return Optional.empty();
        return Optional.ofNullable(BY_MECHANIC.get(mechanicSkillId));
    }

    /** Returns true if this skill ID is registered as a liberation mechanic. */
    public static boolean isLiberationMechanic(String skillId) {
        return find(skillId).isPresent();
    }
}
