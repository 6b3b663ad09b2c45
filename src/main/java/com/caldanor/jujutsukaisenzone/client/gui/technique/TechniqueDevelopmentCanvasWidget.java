package com.caldanor.jujutsukaisenzone.client.gui.technique;

import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.technique.development.SkillTreeLayoutEngine;
import com.caldanor.jujutsukaisenzone.technique.development.SkillTreeNodeDef;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.development.TechniqueSkillTree;
import com.caldanor.jujutsukaisenzone.technique.development.TechniqueSkillTreeRegistry;
import com.lowdragmc.lowdraglib.gui.modular.ModularUIGuiContainer;
import com.lowdragmc.lowdraglib.gui.widget.FreeGraphView;
import com.lowdragmc.lowdraglib.gui.widget.Widget;
import com.lowdragmc.lowdraglib.utils.Size;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * LowDragLib free graph view for technique development (built-in pan/zoom/drag).
 *
 * <p><b>Camera / rebuild contract</b></p>
 * <ul>
 *     <li>{@link #rebuildGraph()} clears and rebuilds child widgets; by default it also
 *         {@linkplain #resetFitScaleByWidgets() refits} the camera to all child bounds —
 *         use this on open, resize, or tree switch.</li>
 *     <li>{@link #rebuildGraph(boolean) rebuildGraph(false)} keeps the current camera —
 *         use on node select so the view does <em>not</em> jump to the middle.</li>
 *     <li>Highlight selection only repositions display; it does not change {@code graphScale}
 *         or the child drag view (see {@link #selectNode(String)}).</li>
 * </ul>
 */
@OnlyIn(Dist.CLIENT)
public final class TechniqueDevelopmentCanvasWidget extends FreeGraphView {

    /**
     * Never null: the constructor and setTreeId map null to "", and rebuildGraph treats a blank id
     * as "draw nothing".
     */
    private String treeId = "";
    private SkillTreeHighlight highlight = SkillTreeHighlight.NONE;
    /**
     * Holds only the nodes visible at the last rebuild. It is null when the rebuild returned
     * early, which makes computeHighlight yield NONE.
     */
    private TechniqueSkillTree layoutTree;
    /**
     * 选中交互在 Screen tick 中应用，避免在 {@code mouseClicked} 回调里
     * {@link #rebuildGraph()} → {@code clearAllWidgets()} 破坏 ModularUI 遍历。
     */
    private String pendingSelectedNodeId;
    /**
     * A separate flag is needed because an empty pendingSelectedNodeId is a valid request meaning
     * "clear selection".
     */
    private boolean hasPendingSelection;

    public TechniqueDevelopmentCanvasWidget() {
        this(resolveDefaultTreeId());
    }

    public TechniqueDevelopmentCanvasWidget(String treeId) {
        // The 1x1 size is only a placeholder. onScreenSizeUpdate resizes the canvas to the full
        // screen.
        super(0, 0, 1, 1);
        this.treeId = treeId == null ? "" : treeId;
        setDrawGrid(true);
        setGridWidth(20);
    }

    public String treeId() {
        return treeId;
    }

    /**
     * This does not rebuild. Callers must follow it with rebuildGraph(), as selectSection does.
     */
    public void setTreeId(String treeId) {
        this.treeId = treeId == null ? "" : treeId;
    }

    /** Rebuilds nodes/edges and refits the camera to content bounds ({@code resetFitScaleByWidgets}). */
    public void rebuildGraph() {
        rebuildGraph(true);
    }

    /**
     * @param refitCameraView {@code true} = fit whole graph into view (layout/init);
     *                        {@code false} = only relayout children, keep current scale/offset
     */
    private void rebuildGraph(boolean refitCameraView) {
        // Clearing happens before the early returns, so a missing player or tree leaves an empty
        // canvas instead of stale nodes.
        clearAllWidgets();
        layoutTree = null;

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || treeId.isBlank()) {
            return;
        }

        Optional<TechniqueSkillTree> treeOpt = TechniqueSkillTreeRegistry.get(treeId);
        if (treeOpt.isEmpty()) {
            return;
        }

        TechniqueSkillTree tree = treeOpt.get();
        // Non-info nodes are always kept. Info nodes are kept only while isInfoNodeVisible allows
        // it.
        List<SkillTreeNodeDef> visibleNodes = tree.nodes().stream()
            .filter(node -> !node.isInfoNode()
                || SkillUnlockLogic.isInfoNodeVisible(minecraft.f_91074_, node))
            .toList();

        // The tree is rebuilt from visible nodes only, so hidden info nodes get no layout slot and
        // no connection. Later highlight lookups also miss them.
        TechniqueSkillTree.Builder layoutBuilder = TechniqueSkillTree.builder(tree.techniqueId());
        for (SkillTreeNodeDef node : visibleNodes) {
            layoutBuilder.node(node);
        }
        layoutTree = layoutBuilder.build();
        Map<String, int[]> layout = SkillTreeLayoutEngine.layout(layoutTree);

        Map<String, SkillTreeNodeWidget> nodeWidgets = new LinkedHashMap<>();
        for (SkillTreeNodeDef nodeDef : visibleNodes) {
            SkillTreeNodeWidget widget = new SkillTreeNodeWidget(treeId, nodeDef);
            // A node the layout engine did not place falls back to the origin.
            int[] pos = layout.getOrDefault(nodeDef.nodeId(), new int[] {0, 0});
            widget.setSelfPosition(pos[0], pos[1]);
            widget.setHighlight(highlight);
            // The click callback only queues the selection; see updateScreen.
            widget.setOnNodeClicked(this::selectNode);
            nodeWidgets.put(nodeDef.nodeId(), widget);
        }

        // Connections are added before any node widget, so they sit lowest in add order.
        SkillTreeConnectionsWidget connections = new SkillTreeConnectionsWidget(this, layoutTree, nodeWidgets);
        connections.setHighlight(highlight);
        addWidget(connections);

        // Z-order:
        // 1) unrelated/normal nodes
        // 2) connected nodes
        // 3) selected node on top
        for (SkillTreeNodeWidget widget : nodeWidgets.values()) {
            String nodeId = widget.nodeDef().nodeId();
            if (!highlight.isSelected(nodeId) && !highlight.isConnected(nodeId)) {
                addWidget(widget);
            }
        }
        for (SkillTreeNodeWidget widget : nodeWidgets.values()) {
            String nodeId = widget.nodeDef().nodeId();
            if (highlight.isConnected(nodeId) && !highlight.isSelected(nodeId)) {
                addWidget(widget);
            }
        }
        for (SkillTreeNodeWidget widget : nodeWidgets.values()) {
            if (highlight.isSelected(widget.nodeDef().nodeId())) {
                addWidget(widget);
            }
        }

        // Selecting a node only rebuilds visuals; do not refit the camera.
        if (refitCameraView) {
            resetFitScaleByWidgets();
        }
    }

    /**
     * Select / clear a node and rebuild without resetting camera.
     * Safe to call from modal mouseClicked → defers actual rebuild to next screen tick.
     */
    public void selectNode(String nodeId) {
        // Selecting the already-selected node toggles it off. For example, clicking "a" twice
        // queues "a" and then "". A null id also clears.
        pendingSelectedNodeId = highlight.isSelected(nodeId) ? "" : (nodeId == null ? "" : nodeId);
        hasPendingSelection = true;
    }

    @Override
    public void updateScreen() {
        super.updateScreen();
        if (hasPendingSelection) {
            hasPendingSelection = false;
            // The highlight is computed against the previous rebuild's layoutTree. The rebuild
            // then keeps the camera so the view does not jump.
            highlight = computeHighlight(layoutTree, pendingSelectedNodeId);
            rebuildGraph(false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        // Left click on empty canvas clears the current selection.
        if (!handled && button == 0 && highlight.isActive()) {
            selectNode(highlight.selectedNodeId());
        }
        return handled;
    }

    /**
     * Highlights the selected node, its direct prerequisites (connectable edges only) and its
     * direct dependents. Info nodes never contribute. For the chain A→B→C, selecting B gives nodes
     * {B,A,C} and edges {A→B, B→C}. Selecting an info node highlights only itself.
     */
    private static SkillTreeHighlight computeHighlight(TechniqueSkillTree tree, String selectedNodeId) {
        if (tree == null || selectedNodeId == null || selectedNodeId.isBlank()) {
            return SkillTreeHighlight.NONE;
        }
        SkillTreeNodeDef selected = tree.findNode(selectedNodeId).orElse(null);
        boolean selectedIsInfoNode = selected != null && selected.isInfoNode();

        Set<String> nodes = new LinkedHashSet<>();
        Set<String> edges = new LinkedHashSet<>();
        nodes.add(selectedNodeId);

        for (SkillTreeNodeDef node : tree.nodes()) {
            if (node.isInfoNode()) {
                continue;
            }
            if (node.nodeId().equals(selectedNodeId)) {
                for (String prereqId : node.prerequisiteNodeIds()) {
                    // A prerequisite absent from this tree, such as a hidden info node, is passed
                    // here as null.
                    if (!SkillTreeNodeDef.isConnectableEdge(tree.findNode(prereqId).orElse(null), node)) {
                        continue;
                    }
                    nodes.add(prereqId);
                    edges.add(SkillTreeHighlight.edgeKey(prereqId, node.nodeId()));
                }
            }
            if (!selectedIsInfoNode && node.prerequisiteNodeIds().contains(selectedNodeId)) {
                nodes.add(node.nodeId());
                edges.add(SkillTreeHighlight.edgeKey(selectedNodeId, node.nodeId()));
            }
        }
        return new SkillTreeHighlight(selectedNodeId, Set.copyOf(nodes), Set.copyOf(edges));
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The first build refits the camera to the whole graph.
        rebuildGraph();
    }

    @Override
    public void onScreenSizeUpdate(int screenWidth, int screenHeight) {
        // The canvas fills the screen before super runs, so the refit in rebuildGraph uses the new
        // bounds.
        setSelfPosition(0, 0);
        setSize(new Size(screenWidth, screenHeight));
        super.onScreenSizeUpdate(screenWidth, screenHeight);
        rebuildGraph();
    }

    /**
     * Returns "" when there is no f_91074_. The canvas then draws nothing until a tree id is set.
     */
    private static String resolveDefaultTreeId() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return "";
        }
        return PlayerTechniqueData.getInnateTechnique(minecraft.f_91074_);
    }

    /** Rebuilds the open technique development GUI if its graph widget is present. */
    public static void refreshIfOpen() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!(minecraft.f_91080_ instanceof ModularUIGuiContainer container)) {
            return;
        }
        // Only the first canvas found is rebuilt, and that rebuild refits its camera.
        for (Widget widget : container.modularUI.getFlatWidgetCollection()) {
            if (widget instanceof TechniqueDevelopmentCanvasWidget canvas) {
                canvas.rebuildGraph();
                return;
            }
        }
    }
}
