/*
 * Builds two read-only tables once, at class load: member id to family id, and family id to
 * narrative power. resolveFamilyId maps a member to its family and passes unknown ids through
 * unchanged. narrativePower resolves the id first and then reads the power table, falling back to
 * DEFAULT_NARRATIVE_POWER. The family helper checks consistency during setup, so a conflicting
 * registration fails class initialisation instead of producing a wrong mapping.
 */
package com.caldanor.jujutsukaisenzone.technique;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Maps concrete skill member ids to a stable narrative family id.
 * <p>
 * Several member ids may share one family id; every family id also maps to itself.
 * <p>
 * <b>Narrative power</b> ({@link #narrativePower}) is declared per family and looked up through
 * {@link #resolveFamilyId}, so member ids resolve to their family's power.
 */
public final class NarrativeSkillFamilies {

    /** Fallback power for blank or unknown ids. */
    public static final int DEFAULT_NARRATIVE_POWER = 5;

    /**
     * Every family id is also a key here, mapped to itself, so family ids and member ids resolve
     * the same way.
     */
    private static final Map<String, String> MEMBER_TO_FAMILY;
    private static final Map<String, Integer> FAMILY_POWER;

    static {
        // Registrations run in order into plain maps. A repeated family with a different power, or
        // a member claimed by two families, throws here; that surfaces as an
        // ExceptionInInitializerError on first use of the class.
        Map<String, String> members = new HashMap<>();
        Map<String, Integer> power = new HashMap<>();

        family(members, power, "limitless_blue", 5,
                "limitless_blue", "limitless_blue_shift");
        family(members, power, "limitless_red", 6,
                "limitless_red", "limitless_red_shift");
        family(members, power, "limitless_purple", 10,
                "limitless_purple", "limitless_remote_murasaki", "limitless_purple_shift");

        family(members, power, "shrine_kai", 5, "shrine_kai");
        family(members, power, "shrine_kai_flyobj", 6, "shrine_kai_flyobj");
        family(members, power, "shrine_hachi", 7, "shrine_hachi");
        family(members, power, "shrine_fuga", 9, "shrine_fuga");
        family(members, power, "shrine_domain_slash", 10,
                "shrine_domain_slash", "shrine_domain_power_slash");

        family(members, power, "ratio_mark", 5, "ratio_mark");
        family(members, power, "ratio_ichimonji", 6, "ratio_ichimonji");
        family(members, power, "ratio_impact", 6, "ratio_impact");
        family(members, power, "ratio_collapse", 8, "ratio_collapse");
        family(members, power, "ratio_overtime_vow", 4, "ratio_overtime_vow");
        family(members, power, "ratio_overtime", 5, "ratio_overtime");
        family(members, power, "ratio_absolution", 8, "ratio_absolution");

        family(members, power, "love_rendezvous_star_mark", 7,
                "love_rendezvous_star_mark");
        family(members, power, "love_rendezvous_star_pull", 6,
                "love_rendezvous_star_pull");
        family(members, power, "love_rendezvous_star_gate", 7,
                "love_rendezvous_star_gate", "love_rendezvous_star_gate_shift");
        family(members, power, "love_rendezvous_star_flight", 8,
                "love_rendezvous_star_flight");
        family(members, power, "love_rendezvous_star_sling", 6,
                "love_rendezvous_star_sling");
        family(members, power, "love_rendezvous_star_chain", 5,
                "love_rendezvous_star_chain");

        family(members, power, "judgment_gavel", 6,
                "judgment_gavel", "judgment_gavel_forms");
        family(members, power, "judgment_trial", 7, "judgment_trial");
        family(members, power, "judgment_accuse", 8, "judgment_accuse");
        family(members, power, "judgment_view_file", 3, "judgment_view_file");
        family(members, power, "judgment_sentencing", 5, "judgment_sentencing");
        family(members, power, "judgment_aggravation", 5, "judgment_aggravation");
        family(members, power, "judgment_death_sentence", 9, "judgment_death_sentence");
        family(members, power, "judgment_confiscation", 8, "judgment_confiscation");
        family(members, power, "judgment_sinful_one", 7, "judgment_sinful_one");

        family(members, power, "black_flash", 8, "black_flash");

        // Generic damage source buckets.
        family(members, power, "melee", 4, "melee");
        family(members, power, "fire", 5, "fire");
        family(members, power, "explosion", 6, "explosion");
        family(members, power, "projectile", 5, "projectile");
        family(members, power, "fall", 4, "fall");
        family(members, power, "magic", 5, "magic");
        family(members, power, "generic", 4, "generic");

        // The maps are wrapped only after all registrations, so the view methods hand out maps
        // that callers cannot modify.
        MEMBER_TO_FAMILY = Collections.unmodifiableMap(members);
        FAMILY_POWER = Collections.unmodifiableMap(power);
    }

    private NarrativeSkillFamilies() {}

    @Nullable
    public static String resolveFamilyId(@Nullable String memberId) {
        if (memberId == null || memberId.isBlank()) return null;
        String family = MEMBER_TO_FAMILY.get(memberId);
        // Unknown ids come back as themselves: "limitless_blue_shift" gives "limitless_blue",
        // while an unlisted id such as "x" gives "x". Null or blank input gives null.
        return family != null ? family : memberId;
    }

    /**
     * Narrative power for {@code familyId} or any member id. Unknown families fall back to
     * {@link #DEFAULT_NARRATIVE_POWER}.
     */
    public static int narrativePower(@Nullable String memberOrFamilyId) {
        String family = resolveFamilyId(memberOrFamilyId);
        if (family == null) return DEFAULT_NARRATIVE_POWER;
        // Example: "limitless_remote_murasaki" resolves to "limitless_purple" and yields 10. An
        // unlisted id passes through resolution but has no power entry, so it yields 5, as does
        // null or blank input.
        return FAMILY_POWER.getOrDefault(family, DEFAULT_NARRATIVE_POWER);
    }

    /**
     * Returns the shared unmodifiable map itself, not a copy.
     */
    public static Map<String, String> memberToFamilyView() {
        return MEMBER_TO_FAMILY;
    }

    public static Map<String, Integer> familyPowerView() {
        return FAMILY_POWER;
    }

    private static void family(Map<String, String> members, Map<String, Integer> power,
                               String familyId, int narrativePower, String... memberIds) {
        if (familyId == null || familyId.isBlank()) {
            throw new IllegalArgumentException("familyId blank");
        }
        if (narrativePower < 1) {
            throw new IllegalArgumentException("narrativePower < 1 for " + familyId);
        }
        // The family always maps to itself, even when memberIds leaves it out.
        members.put(familyId, familyId);
        Integer prevPower = power.put(familyId, narrativePower);
        // Re-registering a family with the same power is accepted; only a different value throws.
        if (prevPower != null && prevPower != narrativePower) {
            throw new IllegalStateException("family power redefined: " + familyId);
        }
        if (memberIds == null) return;
        for (String member : memberIds) {
            // Null or blank members are skipped rather than rejected. A member repeated within the
            // same family is harmless, because the previous value equals familyId.
            if (member == null || member.isBlank()) continue;
            String previous = members.put(member, familyId);
            if (previous != null && !previous.equals(familyId)) {
                throw new IllegalStateException(
                        "narrative member '" + member + "' mapped to both " + previous + " and " + familyId);
            }
        }
    }
}
