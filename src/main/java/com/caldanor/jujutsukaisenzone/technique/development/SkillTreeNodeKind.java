/*
 * Four kinds a skill tree node can be, each with a predicate on SkillTreeNodeDef.
 */
package com.caldanor.jujutsukaisenzone.technique.development;

public enum SkillTreeNodeKind {
    SKILL,
    SPECIAL_MOVE,
    REFERENCE,
    INFO
}
