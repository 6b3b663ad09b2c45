/*
 * Holds the shared constants for the aerial combat skills: the tree id, each skill id with the
 * persistent-data tag that marks it unlocked, and each skill's XP level cost. The registry builds
 * its skills and tree from these values, and the multi-jump logic checks the same skill id.
 */
package com.caldanor.jujutsukaisenzone.technique.aerial;

/**
 * Identifier strings for aerial combat skills.
 */
public final class AerialCombatSkills {

    public static final String TREE_ID = "aerial_combat";

    public static final String SKILL_CURSE_LEVITATION = "curse_levitation";
    public static final String TAG_CURSE_LEVITATION_UNLOCK = "jujutsukaisenzone_aerial_curse_levitation_unlock";

    public static final String SKILL_AERIAL_DASH = "aerial_dash";
    public static final String TAG_AERIAL_DASH_UNLOCK = "jujutsukaisenzone_aerial_dash_unlock";

    public static final String SKILL_AERIAL_MULTI_JUMP = "aerial_multi_jump";
    public static final String TAG_AERIAL_MULTI_JUMP_UNLOCK = "jujutsukaisenzone_aerial_multi_jump_unlock";

    /**
     * Costs rise by five levels per skill, in tree order: 15, 20, 25.
     */
    public static final int CURSE_LEVITATION_XP_LEVEL_COST = 15;
    public static final int AERIAL_DASH_XP_LEVEL_COST = 20;
    public static final int AERIAL_MULTI_JUMP_XP_LEVEL_COST = 25;

    private AerialCombatSkills() {}
}
