/*
 * Gives each node of a skill tree an {x, y} grid position for drawing. Each node's depth is one
 * more than its deepest prerequisite, and nodes are grouped into columns by depth. Every column
 * after the first is then reordered by the mean row of its prerequisites in the previous column.
 * Each column is centered vertically against the tallest one, and the result maps node ID to
 * position, or is empty for a tree with no nodes.
 */
package com.caldanor.jujutsukaisenzone.technique.development;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SkillTreeLayoutEngine {
    public static final int HORIZONTAL_SPACING = 200;
    public static final int VERTICAL_SPACING = 140;

    private SkillTreeLayoutEngine() {}

    public static Map<String, int[]> layout(TechniqueSkillTree tree) {
        List<SkillTreeNodeDef> nodes = new ArrayList<>(tree.nodes());
        if (nodes.isEmpty()) return Collections.emptyMap();

        Map<String, Integer> depths = computeDepths(tree, nodes);

        int maxDepth = 0;
        Map<Integer, List<SkillTreeNodeDef>> layers = new LinkedHashMap<>();
        for (SkillTreeNodeDef node : nodes) {
            int d = depths.getOrDefault(node.nodeId(), 0);
            layers.computeIfAbsent(d, k -> new ArrayList<>()).add(node);
            if (d > maxDepth) maxDepth = d;
        }

        orderLayers(tree, layers, maxDepth);

        int maxLayerSize = 0;
        for (List<SkillTreeNodeDef> layer : layers.values())
            if (layer.size() > maxLayerSize) maxLayerSize = layer.size();

        Map<String, int[]> result = new LinkedHashMap<>();
        for (Map.Entry<Integer, List<SkillTreeNodeDef>> entry : layers.entrySet()) {
            int depth = entry.getKey();
            List<SkillTreeNodeDef> layer = entry.getValue();
            int x = depth * HORIZONTAL_SPACING;
            // Example: the tallest column has 3 nodes and this one has 1, so totalHeight 420,
            // layerHeight 140 and yOffset 140 put the single node level with the middle of the
            // tallest column.
            int totalHeight = maxLayerSize * VERTICAL_SPACING;
            int layerHeight = layer.size() * VERTICAL_SPACING;
            int yOffset = (totalHeight - layerHeight) / 2;
            for (int i = 0; i < layer.size(); i++) {
                int y = yOffset + i * VERTICAL_SPACING;
                result.put(layer.get(i).nodeId(), new int[]{x, y});
            }
        }
        return result;
    }

    private static Map<String, Integer> computeDepths(TechniqueSkillTree tree, List<SkillTreeNodeDef> nodes) {
        Map<String, Integer> depths = new LinkedHashMap<>();
        for (SkillTreeNodeDef node : nodes) {
            depths.put(node.nodeId(), 0);
        }
        // Depths only grow and passes repeat until none changes, so node order in the list does
        // not matter. Prerequisite IDs not in the tree are ignored. The prerequisite graph must be
        // acyclic, since on a cycle the depths keep rising and the loop does not end.
        boolean changed = true;
        while (changed) {
            changed = false;
            for (SkillTreeNodeDef node : nodes) {
                int maxPredDepth = -1;
                for (String prereqId : node.prerequisiteNodeIds()) {
                    Integer predDepth = depths.get(prereqId);
                    if (predDepth != null && predDepth > maxPredDepth) maxPredDepth = predDepth;
                }
                // Example: prerequisites at depths 0 and 2 give depth 3, and no known prerequisite
                // gives -1 + 1 = 0.
                int newDepth = maxPredDepth + 1;
                if (newDepth > depths.get(node.nodeId())) {
                    depths.put(node.nodeId(), newDepth);
                    changed = true;
                }
            }
        }
        return depths;
    }

    private static void orderLayers(TechniqueSkillTree tree,
                                     Map<Integer, List<SkillTreeNodeDef>> layers, int maxDepth) {
        // Depth 0 keeps the tree's node order, and each later column is sorted against the already
        // sorted column before it, so ordering flows left to right.
        for (int d = 1; d <= maxDepth; d++) {
            List<SkillTreeNodeDef> layer = layers.get(d);
            if (layer == null || layer.size() <= 1) continue;
            List<SkillTreeNodeDef> prevLayer = layers.get(d - 1);
            if (prevLayer == null) continue;

            Map<String, Integer> prevIndex = new HashMap<>();
            for (int i = 0; i < prevLayer.size(); i++) {
                prevIndex.put(prevLayer.get(i).nodeId(), i);
            }

            Map<SkillTreeNodeDef, Double> barycenters = new LinkedHashMap<>();
            for (SkillTreeNodeDef node : layer) {
                double sum = 0;
                int count = 0;
                for (String prereqId : node.prerequisiteNodeIds()) {
                    Integer idx = prevIndex.get(prereqId);
                    if (idx != null) {
                        sum += idx;
                        count++;
                    }
                }
                // Example: prerequisites in rows 0 and 3 give 1.5. Nodes with no prerequisite in
                // the previous column get MAX_VALUE and sink to the bottom. List.sort is stable,
                // so ties keep their current order.
                barycenters.put(node, count > 0 ? sum / count : Double.MAX_VALUE);
            }
            layer.sort(Comparator.comparingDouble(barycenters::get));
        }
    }
}
