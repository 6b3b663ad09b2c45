/*
 * Keeps one skill tree per technique id in a concurrent map. Registering again with the same id
 * replaces the earlier tree, and all returns a snapshot list.
 */
package com.caldanor.jujutsukaisenzone.technique.development;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 术式技能树注册表，按术式 id 存放 {@link TechniqueSkillTree}。
 */
public final class TechniqueSkillTreeRegistry {

    private static final Map<String, TechniqueSkillTree> TREES = new ConcurrentHashMap<>();

    private TechniqueSkillTreeRegistry() {
    }

    public static void register(TechniqueSkillTree tree) {
        TREES.put(tree.techniqueId(), tree);
    }

    /**
     * Null and blank ids return empty before the lookup, which also keeps a null key away from
     * ConcurrentHashMap, since it rejects null keys.
     */
    public static Optional<TechniqueSkillTree> get(String techniqueId) {
        if (techniqueId == null || techniqueId.isBlank()) {
            return Optional.empty();
        }
        return Optional.ofNullable(TREES.get(techniqueId));
    }

    public static Collection<TechniqueSkillTree> all() {
        return List.copyOf(TREES.values());
    }
}
