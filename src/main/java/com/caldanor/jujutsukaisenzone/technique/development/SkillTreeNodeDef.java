/*
 * Immutable description of one skill tree node, built by starting from the factory method for its
 * kind and finishing with the nested Builder. The Builder supplies defaults of empty strings,
 * empty lists and zero costs. build passes every setting to the package-private constructor, which
 * copies the lists and clamps negative costs to zero. Prerequisite IDs link nodes into the graph
 * the layout engine walks, and the two condition lists separately gate unlocking and display.
 */
package com.caldanor.jujutsukaisenzone.technique.development;

import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSpecialMove;

import java.util.Collections;
import java.util.List;

public final class SkillTreeNodeDef {
    private final String nodeId;
    private final SkillTreeNodeKind kind;
    /**
     * For special move nodes the builder sets this to the move's variant ID. Kinds that never set
     * it keep the empty string.
     */
    private final String skillId;
    /**
     * Null unless the node was built through specialMove, and baseSkillId then returns null.
     */
    private final TechniqueSpecialMove specialMove;
    /**
     * Null unless the node was built through reference.
     */
    private final SkillTreeReferenceKind referenceKind;
    private final String referenceId;
    private final String infoTitleKey;
    private final String infoIconPath;
    private final String infoDescriptionKey;
    private final List<String> prerequisiteNodeIds;
    /** Conditions that gate unlocking the node. */
    private final List<UnlockCondition> unlockConditions;
    /** Conditions that gate whether the node is shown. */
    private final List<UnlockCondition> visibilityConditions;
    /**
     * Never negative. autoGranted in the builder resets it to zero.
     */
    private final int intelCost;
    private final int vanillaXpLevelCost;
    private final boolean autoGranted;
    private final boolean autoUnlockWhenConditionsMet;

    /**
     * Package-private, so code outside this package must go through the factories and Builder.
     * List.copyOf throws NullPointerException on a null list or null element, and it yields
     * unmodifiable lists the getters can hand out directly.
     */
    SkillTreeNodeDef(
            String nodeId,
            SkillTreeNodeKind kind,
            String skillId,
            TechniqueSpecialMove specialMove,
            SkillTreeReferenceKind referenceKind,
            String referenceId,
            String infoTitleKey,
            String infoIconPath,
            String infoDescriptionKey,
            List<String> prerequisiteNodeIds,
            List<UnlockCondition> unlockConditions,
            List<UnlockCondition> visibilityConditions,
            int intelCost,
            int vanillaXpLevelCost,
            boolean autoGranted,
            boolean autoUnlockWhenConditionsMet
    ) {
        this.nodeId = nodeId;
        this.kind = kind;
        this.skillId = skillId;
        this.specialMove = specialMove;
        this.referenceKind = referenceKind;
        this.referenceId = referenceId;
        this.infoTitleKey = infoTitleKey;
        this.infoIconPath = infoIconPath;
        this.infoDescriptionKey = infoDescriptionKey;
        this.prerequisiteNodeIds = List.copyOf(prerequisiteNodeIds);
        this.unlockConditions = List.copyOf(unlockConditions);
        this.visibilityConditions = List.copyOf(visibilityConditions);
        // Example: a cost of -3 is stored as 0.
        this.intelCost = Math.max(0, intelCost);
        this.vanillaXpLevelCost = Math.max(0, vanillaXpLevelCost);
        this.autoGranted = autoGranted;
        this.autoUnlockWhenConditionsMet = autoUnlockWhenConditionsMet;
    }

    public String nodeId() { return nodeId; }
    public SkillTreeNodeKind kind() { return kind; }
    public String skillId() { return skillId; }
    public TechniqueSpecialMove specialMove() { return specialMove; }
    /**
     * Derived from the move on each call rather than stored.
     */
    public String baseSkillId() { return specialMove == null ? null : specialMove.baseSkillId(); }
    public SkillTreeReferenceKind referenceKind() { return referenceKind; }
    public String referenceId() { return referenceId; }
    public String infoTitleKey() { return infoTitleKey; }
    public String infoIconPath() { return infoIconPath; }
    public String infoDescriptionKey() { return infoDescriptionKey; }
    public List<String> prerequisiteNodeIds() { return prerequisiteNodeIds; }
    public List<UnlockCondition> unlockConditions() { return unlockConditions; }
    public List<UnlockCondition> visibilityConditions() { return visibilityConditions; }
    public int intelCost() { return intelCost; }
    public int vanillaXpLevelCost() { return vanillaXpLevelCost; }
    public boolean autoGranted() { return autoGranted; }
    public boolean autoUnlockWhenConditionsMet() { return autoUnlockWhenConditionsMet; }

    public boolean isSkillNode() { return kind == SkillTreeNodeKind.SKILL; }
    public boolean isSpecialMoveNode() { return kind == SkillTreeNodeKind.SPECIAL_MOVE; }
    public boolean isReferenceNode() { return kind == SkillTreeNodeKind.REFERENCE; }
    public boolean isInfoNode() { return kind == SkillTreeNodeKind.INFO; }

    /** Returns true if any unlock or visibility condition requires a domain expansion. */
    public boolean isDomainNode() {
        // Either list is enough: a domain expansion condition that only hides the node still marks
        // it as a domain node.
        return declaresDomainExpansion(unlockConditions)
                || declaresDomainExpansion(visibilityConditions);
    }

    private static boolean declaresDomainExpansion(List<UnlockCondition> conditions) {
        for (UnlockCondition condition : conditions) {
            if (condition.type() == UnlockConditionType.HAS_DOMAIN_EXPANSION) return true;
        }
        return false;
    }

    /**
     * Whether a tree edge may connect {@code from} → {@code to}. Info nodes never
     * take part in edges.
     */
    public static boolean isConnectableEdge(SkillTreeNodeDef from, SkillTreeNodeDef to) {
        // Null ends give false instead of throwing.
        if (from == null || to == null) return false;
        return !from.isInfoNode() && !to.isInfoNode();
    }

    public static Builder skill(String nodeId, String skillId) {
        return new Builder(nodeId, SkillTreeNodeKind.SKILL).skillId(skillId);
    }

    public static Builder specialMove(String nodeId, TechniqueSpecialMove specialMove) {
        return new Builder(nodeId, SkillTreeNodeKind.SPECIAL_MOVE).specialMove(specialMove);
    }

    public static Builder reference(String nodeId, SkillTreeReferenceKind referenceKind, String referenceId) {
        return new Builder(nodeId, SkillTreeNodeKind.REFERENCE).reference(referenceKind, referenceId);
    }

    public static Builder info(String nodeId) {
        return new Builder(nodeId, SkillTreeNodeKind.INFO);
    }

    public static final class Builder {
        private final String nodeId;
        private final SkillTreeNodeKind kind;
        /**
         * Empty-string defaults keep the string getters non-null for kinds that never set them,
         * while specialMove and referenceKind stay null.
         */
        private String skillId = "";
        private TechniqueSpecialMove specialMove;
        private SkillTreeReferenceKind referenceKind;
        private String referenceId = "";
        private String infoTitleKey = "";
        private String infoIconPath = "";
        private String infoDescriptionKey = "";
        private List<String> prerequisiteNodeIds = Collections.emptyList();
        private List<UnlockCondition> unlockConditions = Collections.emptyList();
        private List<UnlockCondition> visibilityConditions = Collections.emptyList();
        private int intelCost;
        private int vanillaXpLevelCost;
        private boolean autoGranted;
        private boolean autoUnlockWhenConditionsMet;

        private Builder(String nodeId, SkillTreeNodeKind kind) {
            this.nodeId = nodeId;
            this.kind = kind;
        }

        public Builder skillId(String skillId) { this.skillId = skillId; return this; }
        public Builder specialMove(TechniqueSpecialMove specialMove) {
            this.specialMove = specialMove;
            // Also overwrites skillId, so a skillId call made after this one replaces the variant
            // ID. A null move throws NullPointerException here.
            this.skillId = specialMove.variantId();
            return this;
        }
        public Builder reference(SkillTreeReferenceKind referenceKind, String referenceId) {
            this.referenceKind = referenceKind;
            this.referenceId = referenceId;
            return this;
        }
        public Builder titleKey(String infoTitleKey) { this.infoTitleKey = infoTitleKey; return this; }
        public Builder iconPath(String infoIconPath) { this.infoIconPath = infoIconPath; return this; }
        public Builder descriptionKey(String infoDescriptionKey) {
            this.infoDescriptionKey = infoDescriptionKey;
            return this;
        }
        public Builder requires(String... prerequisiteNodeIds) {
            // Each call replaces the earlier list rather than appending, and List.of rejects null
            // elements. The same holds for conditions and visibleWhen.
            this.prerequisiteNodeIds = List.of(prerequisiteNodeIds);
            return this;
        }
        public Builder conditions(UnlockCondition... unlockConditions) {
            this.unlockConditions = List.of(unlockConditions);
            return this;
        }
        public Builder visibleWhen(UnlockCondition... visibilityConditions) {
            this.visibilityConditions = List.of(visibilityConditions);
            return this;
        }
        public Builder intelCost(int intelCost) { this.intelCost = intelCost; return this; }
        public Builder vanillaXpLevelCost(int vanillaXpLevelCost) {
            this.vanillaXpLevelCost = vanillaXpLevelCost;
            return this;
        }
        public Builder autoGranted() {
            this.autoGranted = true;
            // Order matters: a later intelCost call sets the cost again, even on an auto-granted
            // node.
            this.intelCost = 0;
            return this;
        }
        public Builder autoUnlockWhenConditionsMet() {
            this.autoUnlockWhenConditionsMet = true;
            return this;
        }
        /**
         * The builder can be reused, and each build produces a separate node from the current
         * settings.
         */
        public SkillTreeNodeDef build() {
            return new SkillTreeNodeDef(
                    nodeId, kind, skillId, specialMove, referenceKind, referenceId,
                    infoTitleKey, infoIconPath, infoDescriptionKey,
                    prerequisiteNodeIds, unlockConditions, visibilityConditions,
                    intelCost, vanillaXpLevelCost, autoGranted, autoUnlockWhenConditionsMet);
        }
    }
}
