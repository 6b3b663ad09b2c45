/*
 * Categories a reference node points at, paired with its reference ID string.
 */
package com.caldanor.jujutsukaisenzone.technique.development;

public enum SkillTreeReferenceKind {
    COMMON_SKILL,
    BLACK_FLASH_COUNT,
    SEANCE_TECHNIQUE_LEVEL,
    BARRIER_TECHNIQUE_LEVEL,
    CURSED_GRADE
}
