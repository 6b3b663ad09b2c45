package com.caldanor.jujutsukaisenzone.client.gui.technique;

import java.util.Set;

/**
 * What the development canvas highlights around a selected node: the node ids to light up (the
 * selected one included) and the prerequisite edges between them, keyed by edgeKey. An empty
 * selection id means nothing is selected.
 */
public record SkillTreeHighlight(String selectedNodeId, Set<String> nodes, Set<String> edges) {

    public static final SkillTreeHighlight NONE = new SkillTreeHighlight("", Set.of(), Set.of());

    /**
     * Key of the edge from a prerequisite to the node that requires it; direction counts.
     */
    public static String edgeKey(String fromNodeId, String toNodeId) {
        return fromNodeId + "->" + toNodeId;
    }

    public boolean isActive() {
        return selectedNodeId != null && !selectedNodeId.isEmpty();
    }

    public boolean isSelected(String nodeId) {
        return isActive() && selectedNodeId.equals(nodeId);
    }

    /**
     * True for the selected node too, so callers test isSelected first where the two differ. The
     * null check matters: Set.copyOf sets throw on contains(null).
     */
    public boolean isConnected(String nodeId) {
        return isActive() && nodeId != null && nodes.contains(nodeId);
    }

    public boolean isEdgeConnected(String fromNodeId, String toNodeId) {
        return isActive() && edges.contains(edgeKey(fromNodeId, toNodeId));
    }
}
