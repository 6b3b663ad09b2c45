/*
 * Holds one technique's skill tree as an unmodifiable map of node definitions keyed by node id,
 * plus a second index from skill id to skill node. Trees are made only through Builder, which
 * rejects duplicate node ids. Its build runs the constructor, which indexes the skill nodes and
 * then validates the whole tree, throwing IllegalStateException on the first problem found.
 * Callers then look nodes up by node id or skill id, list root skill nodes, or check a skill
 * collection against the index.
 */
package com.caldanor.jujutsukaisenzone.technique.development;

import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkill;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 术式技能树：一个术式一棵独立的树。
 *
 * <p>树由 {@link SkillTreeNodeDef} 构成的只读图组成；构造时校验前置引用、各类节点配置完整性
 * 以及无环。
 */
public final class TechniqueSkillTree {
    private final String techniqueId;
    private final Map<String, SkillTreeNodeDef> nodesById;
    /**
     * Built in the node map's insertion order; if two skill nodes share a skill id, the later one
     * replaces the earlier entry.
     */
    private final Map<String, SkillTreeNodeDef> skillNodesBySkillId;

    private TechniqueSkillTree(String techniqueId, Map<String, SkillTreeNodeDef> nodesById) {
        this.techniqueId = techniqueId;
        this.nodesById = Collections.unmodifiableMap(nodesById);
        Map<String, SkillTreeNodeDef> skillIndex = new LinkedHashMap<>();
        for (SkillTreeNodeDef node : nodesById.values()) {
            if (node.isSkillNode()) {
                skillIndex.put(node.skillId(), node);
            }
        }
        this.skillNodesBySkillId = Collections.unmodifiableMap(skillIndex);
        validate();
    }

    public String techniqueId() {
        return techniqueId;
    }

    public Collection<SkillTreeNodeDef> nodes() {
        return nodesById.values();
    }

    public Optional<SkillTreeNodeDef> findNode(String nodeId) {
        return Optional.ofNullable(nodesById.get(nodeId));
    }

    public Optional<SkillTreeNodeDef> findSkillNode(String skillId) {
        return Optional.ofNullable(skillNodesBySkillId.get(skillId));
    }

    /** 无前置节点且无解锁条件的根技能节点。 */
    public List<SkillTreeNodeDef> rootSkillNodes() {
        // A new list on each call, in insertion order; a skill node with any prerequisite or any
        // unlock condition is left out.
        List<SkillTreeNodeDef> roots = new ArrayList<>();
        for (SkillTreeNodeDef node : nodesById.values()) {
            if (node.isSkillNode()
                    && node.prerequisiteNodeIds().isEmpty()
                    && node.unlockConditions().isEmpty()) {
                roots.add(node);
            }
        }
        return roots;
    }

    /**
     * 校验：每个 {@link TechniqueSkill} 都必须有对应的技能节点，缺失则抛出异常。
     */
    public void validateAgainstSkills(Collection<TechniqueSkill> skills) {
        // Checks one direction only: each listed skill needs a node, while skill nodes with no
        // matching skill pass. It stops at the first missing skill id.
        for (TechniqueSkill skill : skills) {
            if (!skillNodesBySkillId.containsKey(skill.skillId())) {
                throw new IllegalStateException("术式 " + techniqueId
                        + " 的技能树缺少节点：" + skill.skillId());
            }
        }
    }

    /**
     * Walks the nodes in insertion order and throws at the first rule broken. Cycle detection runs
     * only after every prerequisite id has been confirmed to exist.
     */
    private void validate() {
        for (SkillTreeNodeDef node : nodesById.values()) {
            for (String prereqId : node.prerequisiteNodeIds()) {
                if (!nodesById.containsKey(prereqId)) {
                    throw new IllegalStateException("术式 " + techniqueId
                            + " 节点 " + node.nodeId() + " 引用了未知前置：" + prereqId);
                }
            }
            if (node.isSkillNode() && (node.skillId() == null || node.skillId().isBlank())) {
                throw new IllegalStateException("术式 " + techniqueId
                        + " 技能节点缺少 skillId：" + node.nodeId());
            }
            if (node.isSpecialMoveNode() && node.specialMove() == null) {
                throw new IllegalStateException("术式 " + techniqueId
                        + " 特别招式节点缺少声明：" + node.nodeId());
            }
            // A reference node needs a kind and an id that is neither empty nor whitespace only.
            if (node.isReferenceNode()
                    && (node.referenceKind() == null
                    || node.referenceId() == null
                    || node.referenceId().isBlank())) {
                throw new IllegalStateException("术式 " + techniqueId
                        + " 引用节点配置不完整：" + node.nodeId());
            }
            if (node.isInfoNode()) {
                if (node.infoTitleKey() == null || node.infoTitleKey().isBlank()) {
                    throw new IllegalStateException("术式 " + techniqueId
                            + " 说明节点缺少 titleKey：" + node.nodeId());
                }
                if (node.infoDescriptionKey() == null || node.infoDescriptionKey().isBlank()) {
                    throw new IllegalStateException("术式 " + techniqueId
                            + " 说明节点缺少 descriptionKey：" + node.nodeId());
                }
                // 说明节点必须带显示条件。
                if (node.visibilityConditions().isEmpty()) {
                    throw new IllegalStateException("术式 " + techniqueId
                            + " 说明节点缺少 visibilityConditions：" + node.nodeId());
                }
            }
        }
        detectCycle();
    }

    /**
     * The state map is shared across all start nodes, so a node finished from an earlier start is
     * not walked again and each node is expanded at most once.
     */
    private void detectCycle() {
        Map<String, Integer> state = new LinkedHashMap<>();
        for (String nodeId : nodesById.keySet()) {
            if (hasCycle(nodeId, state)) {
                throw new IllegalStateException("术式 " + techniqueId
                        + " 技能树存在环，节点：" + nodeId);
            }
        }
    }

    // 深度优先：1 = 访问中，2 = 已完成。
    private boolean hasCycle(String nodeId, Map<String, Integer> state) {
        // Example: A requires B and B requires A. hasCycle(A) marks A as 1, follows to B and marks
        // it 1, then reaches A while it is still 1 and returns true. Recursion depth grows with
        // the longest prerequisite chain.
        Integer current = state.get(nodeId);
        if (current != null && current == 1) {
            return true;
        }
        if (current != null && current == 2) {
            return false;
        }
        state.put(nodeId, 1);
        SkillTreeNodeDef node = nodesById.get(nodeId);
        if (node != null) {
            for (String prereqId : node.prerequisiteNodeIds()) {
                if (hasCycle(prereqId, state)) {
                    return true;
                }
            }
        }
        // A node is marked done only after all its prerequisites come back clear.
        state.put(nodeId, 2);
        return false;
    }

    public static Builder builder(String techniqueId) {
        return new Builder(techniqueId);
    }

    public static final class Builder {
        private final String techniqueId;
        private final Map<String, SkillTreeNodeDef> nodes = new LinkedHashMap<>();

        private Builder(String techniqueId) {
            this.techniqueId = techniqueId;
        }

        /**
         * A repeated node id throws IllegalArgumentException here, before build. Insertion order
         * becomes the iteration order of nodes().
         */
        public Builder node(SkillTreeNodeDef node) {
            if (nodes.containsKey(node.nodeId())) {
                throw new IllegalArgumentException("重复节点 id：" + node.nodeId());
            }
            nodes.put(node.nodeId(), node);
            return this;
        }

        public TechniqueSkillTree build() {
            return new TechniqueSkillTree(techniqueId, nodes);
        }
    }
}
