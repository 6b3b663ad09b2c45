/*
 * Holds the configurable technique skills, which the static block fills with the strengthen skill
 * alone, and answers lookup, unlock and cast queries by skill id. isUnlocked and useSkill compare
 * the id directly instead of using the map. A skill added to the map is therefore reported locked,
 * and useSkill ignores it, unless both methods get a matching branch.
 */
package com.caldanor.jujutsukaisenzone.technique.commonskill;

import com.caldanor.jujutsukaisenzone.player.PlayerStrengthenTechniqueData;
import com.caldanor.jujutsukaisenzone.technique.StrengthenTechniqueServerLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkill;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 通用术式技能注册与查询。
 */
public final class CommonTechniqueSkillRegistry {
    public static final String STRENGTHEN_TECHNIQUE_ID = "strengthen_technique";

    private static final TechniqueSkill STRENGTHEN_SKILL = new TechniqueSkill(
            STRENGTHEN_TECHNIQUE_ID,
            0,
            Component.m_237115_("skill.jujutsukaisenzone.strengthen_technique"),
            "textures/gui/technique/strengthen.png",
            0, 0, 0,
            "", "", ""
    );

    /**
     * Insertion order keeps getConfigurableSkills in registration order. This field must stay
     * above the static block, since static initializers run in textual order and register would
     * otherwise see a null map.
     */
    private static final Map<String, TechniqueSkill> SKILLS = new LinkedHashMap<>();

    static {
        register(STRENGTHEN_SKILL);
    }

    private CommonTechniqueSkillRegistry() {
    }

    private static void register(TechniqueSkill skill) {
        SKILLS.put(skill.skillId(), skill);
    }

    public static List<TechniqueSkill> getConfigurableSkills() {
        // Returns an unmodifiable snapshot, so callers cannot change the registry through it.
        return List.copyOf(SKILLS.values());
    }

    public static boolean isRegistered(String skillId) {
        return SKILLS.containsKey(skillId);
    }

    public static Optional<TechniqueSkill> find(String skillId) {
        return Optional.ofNullable(SKILLS.get(skillId));
    }

    public static boolean isUnlocked(Player player, String skillId) {
        if (STRENGTHEN_TECHNIQUE_ID.equals(skillId)) {
            return PlayerStrengthenTechniqueData.hasLearned(player);
        }
        // Any id other than the strengthen id counts as locked, whether registered or not.
        return false;
    }

    public static void useSkill(ServerPlayer player, String skillId) {
        // Unknown ids are ignored without any message.
        if (STRENGTHEN_TECHNIQUE_ID.equals(skillId)) {
            StrengthenTechniqueServerLogic.cast(player);
        }
    }
}
