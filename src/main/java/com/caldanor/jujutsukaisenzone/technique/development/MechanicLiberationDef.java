package com.caldanor.jujutsukaisenzone.technique.development;

/**
 * Links a mechanic skill to the active skill it requires, together with its
 * skill point cost. Negative costs are clamped to zero.
 */
public record MechanicLiberationDef(
        String mechanicSkillId,         // e.g. "judgment_gavel_forms"
        String requiredActiveSkillId,   // e.g. "judgment_gavel"
        int spCost                      // skill point cost, never negative
) {
    /**
     * Null or blank IDs throw instead of being corrected. find() never looks up a blank ID, so an
     * entry with a blank ID could never be found.
     */
    public MechanicLiberationDef {
        if (mechanicSkillId == null || mechanicSkillId.isBlank())
            throw new IllegalArgumentException("mechanicSkillId");
        if (requiredActiveSkillId == null || requiredActiveSkillId.isBlank())
            throw new IllegalArgumentException("requiredActiveSkillId");
        spCost = Math.max(0, spCost);
    }
}
