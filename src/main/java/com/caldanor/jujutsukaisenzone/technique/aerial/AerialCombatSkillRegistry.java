/*
 * Defines the three aerial combat skills and their skill tree, and answers lookup and unlock
 * queries for them. The skills are kept in a map keyed by skill id and filled once during class
 * initialization. find and isUnlocked read only that map and the player's persistent data, while
 * bootstrap separately hands the tree to TechniqueSkillTreeRegistry, so lookups work whether or
 * not bootstrap has run.
 */
package com.caldanor.jujutsukaisenzone.technique.aerial;

import com.caldanor.jujutsukaisenzone.technique.development.SkillTreeNodeDef;
import com.caldanor.jujutsukaisenzone.technique.development.TechniqueSkillTree;
import com.caldanor.jujutsukaisenzone.technique.development.TechniqueSkillTreeRegistry;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkill;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public final class AerialCombatSkillRegistry {

    /**
     * Each skill pairs its id with its translated name and its unlock tag, and leaves the
     * remaining arguments at zero or empty.
     */
    private static final TechniqueSkill CURSE_LEVITATION = new TechniqueSkill(
            AerialCombatSkills.SKILL_CURSE_LEVITATION,
            0,
            Component.m_237115_("skill.jujutsukaisenzone.curse_levitation"),
            "", 0, 0, 0, "",
            AerialCombatSkills.TAG_CURSE_LEVITATION_UNLOCK,
            "");

    private static final TechniqueSkill AERIAL_DASH = new TechniqueSkill(
            AerialCombatSkills.SKILL_AERIAL_DASH,
            0,
            Component.m_237115_("skill.jujutsukaisenzone.aerial_dash"),
            "", 0, 0, 0, "",
            AerialCombatSkills.TAG_AERIAL_DASH_UNLOCK,
            "");

    private static final TechniqueSkill AERIAL_MULTI_JUMP = new TechniqueSkill(
            AerialCombatSkills.SKILL_AERIAL_MULTI_JUMP,
            0,
            Component.m_237115_("skill.jujutsukaisenzone.aerial_multi_jump"),
            "", 0, 0, 0, "",
            AerialCombatSkills.TAG_AERIAL_MULTI_JUMP_UNLOCK,
            "");

    /**
     * One node per skill, each using the skill id for both arguments and charging the XP level
     * cost from AerialCombatSkills (15, 20 and 25 levels).
     */
    private static final TechniqueSkillTree SKILL_TREE = TechniqueSkillTree.builder(AerialCombatSkills.TREE_ID)
            .node(SkillTreeNodeDef.skill(AerialCombatSkills.SKILL_CURSE_LEVITATION, AerialCombatSkills.SKILL_CURSE_LEVITATION)
                    .vanillaXpLevelCost(AerialCombatSkills.CURSE_LEVITATION_XP_LEVEL_COST)
                    .build())
            .node(SkillTreeNodeDef.skill(AerialCombatSkills.SKILL_AERIAL_DASH, AerialCombatSkills.SKILL_AERIAL_DASH)
                    .vanillaXpLevelCost(AerialCombatSkills.AERIAL_DASH_XP_LEVEL_COST)
                    .build())
            .node(SkillTreeNodeDef.skill(AerialCombatSkills.SKILL_AERIAL_MULTI_JUMP, AerialCombatSkills.SKILL_AERIAL_MULTI_JUMP)
                    .vanillaXpLevelCost(AerialCombatSkills.AERIAL_MULTI_JUMP_XP_LEVEL_COST)
                    .build())
            .build();

    /**
     * The map keeps registration order, and a second skill registered under the same id would
     * replace the first.
     */
    private static final Map<String, TechniqueSkill> SKILLS = new LinkedHashMap<>();

    static {
        // This block must stay below the SKILLS declaration, because static initializers run in
        // source order and an earlier block would find the map still null.
        register(CURSE_LEVITATION);
        register(AERIAL_DASH);
        register(AERIAL_MULTI_JUMP);
    }

    private AerialCombatSkillRegistry() {}

    /** Registers the aerial combat skill tree. */
    public static void bootstrap() {
        TechniqueSkillTreeRegistry.register(SKILL_TREE);
    }

    private static void register(TechniqueSkill skill) {
        SKILLS.put(skill.skillId(), skill);
    }

    /**
     * An id that was never registered, including null, yields an empty Optional.
     */
    public static Optional<TechniqueSkill> find(String skillId) {
        return Optional.ofNullable(SKILLS.get(skillId));
    }

    /**
     * An unknown id gives false; otherwise the answer is the boolean stored in the player's
     * persistent data under that skill's unlock tag.
     */
    public static boolean isUnlocked(Player player, String skillId) {
        return find(skillId)
                .map(skill -> player.getPersistentData().m_128471_(skill.unlockTag()))
                .orElse(false);
    }
}
