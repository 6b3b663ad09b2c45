/*
 * Produces a skill tree extended with one special-move node for each move the skill set declares
 * for a skill node, each requiring that skill node. The result goes through
 * TechniqueSkillTree.Builder, so duplicate-id checks and the tree's validation apply to it. When
 * nothing is added, the original instance is returned.
 */
package com.caldanor.jujutsukaisenzone.technique.development;

import com.caldanor.jujutsukaisenzone.technique.skillset.IInnateTechniqueSkillSet;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSpecialMove;

import java.util.ArrayList;
import java.util.List;

/**
 * 把特别招式（{@link TechniqueSpecialMove}）挂载到技能树上。
 *
 * <p>特别招式声明在 {@link IInnateTechniqueSkillSet#getSpecialMoves(String)} 里——这里把它们枚举出来，
 * 每个 {@link TechniqueSpecialMove} 生成一个树节点，前置为对应的技能节点。
 */
public final class TechniqueSpecialMoveAttacher {
    private static final String NODE_ID_SEPARATOR = "$";

    private TechniqueSpecialMoveAttacher() {
    }

    /**
     * 把 {@code skillSet} 声明的所有特别招式作为特别招式节点挂到 {@code tree} 上。
     *
     * <p>原样拷贝所有节点后只追加特别招式节点。
     *
     * @return 若至少挂载了一个特别招式节点，返回包含这些节点的新树；否则返回入参 {@code tree} 原样
     */
    public static TechniqueSkillTree attach(TechniqueSkillTree tree, IInnateTechniqueSkillSet skillSet) {
        // 树或技能集为 null，或两者术式不一致时原样返回。
        if (tree == null || skillSet == null || !tree.techniqueId().equals(skillSet.techniqueId())) {
            return tree;
        }
        // 先扫一遍技能节点，作为特别招式节点的前置锚。
        // 没有任何技能节点 → 无锚可挂 → 直接返回原树。
        List<SkillTreeNodeDef> skillNodes = new ArrayList<>();
        for (SkillTreeNodeDef node : tree.nodes()) {
            if (node.isSkillNode()) {
                skillNodes.add(node);
            }
        }
        if (skillNodes.isEmpty()) {
            return tree;
        }
        TechniqueSkillTree.Builder builder = TechniqueSkillTree.builder(tree.techniqueId());
        for (SkillTreeNodeDef node : tree.nodes()) {
            builder.node(node);  // 原样拷贝——树的既有节点拓扑不变
        }
        boolean appended = false;
        for (SkillTreeNodeDef skillNode : skillNodes) {
            // 特别招式节点身份 = baseNodeId$variantId。
            for (TechniqueSpecialMove move : skillSet.getSpecialMoves(skillNode.skillId())) {
                // If a move's derived id already exists, for example when a tree that already
                // holds these nodes is passed in again, builder.node throws
                // IllegalArgumentException.
                builder.node(SkillTreeNodeDef
                        .specialMove(nodeIdOf(skillNode, move), move)
                        .requires(skillNode.nodeId())
                        .build());
                appended = true;
            }
        }
        return appended ? builder.build() : tree;
    }

    /**
     * 特别招式节点 id，格式：{@code baseNodeId$variantId}。
     */
    public static String nodeIdOf(SkillTreeNodeDef baseNode, TechniqueSpecialMove move) {
        // A skill node "slash" with variant "heavy" gives "slash$heavy".
        return baseNode.nodeId() + NODE_ID_SEPARATOR + move.variantId();
    }
}
