/*
 * Draws the connector lines between skill tree node widgets in graph coordinates, beneath the
 * nodes. drawInBackground walks each tree node's prerequisite ids, looks both ends up in the
 * shared nodeWidgets map, and passes each pair to drawConnection. drawConnection splits an edge
 * into axis-aligned segments, and each segment is drawn as a small rectangle. While a highlight
 * set through setHighlight is active, ordinary edges are dimmed and the highlighted edges are
 * drawn afterwards in a second, wider pass. Widths are divided by the graph view's scale so the
 * on-screen thickness stays the same at any zoom.
 */
package com.caldanor.jujutsukaisenzone.client.gui.technique;

import com.caldanor.jujutsukaisenzone.technique.development.SkillTreeNodeDef;
import com.caldanor.jujutsukaisenzone.technique.development.TechniqueSkillTree;
import com.lowdragmc.lowdraglib.gui.widget.FreeGraphView;
import com.lowdragmc.lowdraglib.gui.widget.Widget;
import com.lowdragmc.lowdraglib.utils.Position;
import com.lowdragmc.lowdraglib.utils.Size;

import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Draws orthogonal connector lines between the skill tree nodes.
 */
@OnlyIn(Dist.CLIENT)
public final class SkillTreeConnectionsWidget extends Widget {

    private static final int LINE_COLOR = 0xFFBBBBBB;
    private static final int SPECIAL_MOVE_LINE_COLOR = 0xFF7FB8FF;
    private static final float SCREEN_LINE_WIDTH = 3.0f;
    private static final int HIGHLIGHT_LINE_COLOR = 0xFFFFD24A;
    private static final float SCREEN_HIGHLIGHT_WIDTH = 5.5f;
    /**
     * Alpha byte, out of 255, that replaces the top byte of the base colours while a highlight is
     * active.
     */
    private static final int DIMMED_ALPHA = 70;

    private final FreeGraphView graphView;
    private final TechniqueSkillTree tree;
    /**
     * Keyed by node id; an edge is skipped whenever either of its ends has no widget here.
     */
    private final Map<String, SkillTreeNodeWidget> nodeWidgets;
    /**
     * Never null, because setHighlight maps null to NONE.
     */
    private SkillTreeHighlight highlight = SkillTreeHighlight.NONE;

    public SkillTreeConnectionsWidget(FreeGraphView graphView, TechniqueSkillTree tree, Map<String, SkillTreeNodeWidget> nodeWidgets) {
        // The widget's own position and size are not used for drawing; every segment is placed
        // from the node widgets' positions.
        super(new Position(0, 0), new Size(1, 1));
        this.graphView = graphView;
        this.tree = tree;
        this.nodeWidgets = nodeWidgets;
        setClientSideWidget();
    }

    public void setHighlight(SkillTreeHighlight highlight) {
        this.highlight = highlight == null ? SkillTreeHighlight.NONE : highlight;
    }

    @Override
    public void drawInBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // The clamp keeps the division finite, so widths are at most 60 graph units; at scale 0.5
        // lineWidth becomes 6 units, which shows as 3 pixels.
        float scale = Math.max(0.05f, graphView.getScale());
        float lineWidth = SCREEN_LINE_WIDTH / scale;
        float highlightWidth = SCREEN_HIGHLIGHT_WIDTH / scale;
        boolean active = highlight.isActive();

        for (SkillTreeNodeDef node : tree.nodes()) {
            SkillTreeNodeWidget targetWidget = nodeWidgets.get(node.nodeId());
            if (targetWidget == null) {
                continue;
            }
            int baseColor = node.isSpecialMoveNode() ? SPECIAL_MOVE_LINE_COLOR : LINE_COLOR;
            int lineColor = active ? withAlpha(baseColor, DIMMED_ALPHA) : baseColor;
            for (String prereqId : node.prerequisiteNodeIds()) {
                // Highlighted edges are skipped here so that they are drawn only once, in the
                // second pass on top of the dimmed lines.
                if (active && highlight.isEdgeConnected(prereqId, node.nodeId())) {
                    continue;
                }
                SkillTreeNodeWidget sourceWidget = nodeWidgets.get(prereqId);
                if (sourceWidget != null && SkillTreeNodeDef.isConnectableEdge(sourceWidget.nodeDef(), node)) {
                    drawConnection(graphics, sourceWidget, targetWidget, lineWidth, lineColor);
                }
            }
        }

        // With no highlight, the single pass above has drawn everything.
        if (!active) {
            return;
        }

        for (SkillTreeNodeDef node : tree.nodes()) {
            SkillTreeNodeWidget targetWidget = nodeWidgets.get(node.nodeId());
            if (targetWidget == null) {
                continue;
            }
            for (String prereqId : node.prerequisiteNodeIds()) {
                if (!highlight.isEdgeConnected(prereqId, node.nodeId())) {
                    continue;
                }
                SkillTreeNodeWidget sourceWidget = nodeWidgets.get(prereqId);
                if (sourceWidget == null) {
                    continue;
                }
                drawConnection(graphics, sourceWidget, targetWidget, highlightWidth, HIGHLIGHT_LINE_COLOR);
            }
        }
    }

    private static int withAlpha(int color, int alpha) {
        // Keeps the RGB bits and replaces the alpha byte; withAlpha(0xFFBBBBBB, 70) gives
        // 0x46BBBBBB.
        return (alpha & 0xFF) << 24 | (color & 0x00FFFFFF);
    }

    /**
     * Orthogonal connector: a straight segment when the anchors are aligned, a single bend in the column gap
     * for adjacent columns, otherwise a horizontal trunk between the gaps after the source and before the target.
     */
    private void drawConnection(GuiGraphics graphics, SkillTreeNodeWidget from, SkillTreeNodeWidget to, float lineWidth, int color) {
        // Each anchor lies on its own box's border, on the side facing the other node.
        float[] start = edgeAnchor(from, to);
        float[] end = edgeAnchor(to, from);

        float x1 = start[0];
        float y1 = start[1];
        float x2 = end[0];
        float y2 = end[1];

        // A tolerance of half a unit treats nearly aligned anchors as aligned, so they get one
        // straight segment.
        if (Math.abs(x1 - x2) < 0.5f) {
            drawVerticalSegment(graphics, x1, y1, y2, lineWidth, color);
            return;
        }
        if (Math.abs(y1 - y2) < 0.5f) {
            drawHorizontalSegment(graphics, x1, x2, y1, lineWidth, color);
            return;
        }

        // Taking depth from the smaller and larger x keeps skip non-negative whatever the edge
        // direction. Any skip other than 1, including 0 when both anchors share a column, takes
        // the five-segment route.
        int sourceDepth = columnDepth(Math.min(x1, x2));
        int targetDepth = columnDepth(Math.max(x1, x2));
        int skip = targetDepth - sourceDepth;

        if (skip == 1) {
            // A source in column 1 (x from 200 to 399) bends at 200 + 144 = 344.
            float bendX = columnGapCenter(sourceDepth);
            drawHorizontalSegment(graphics, x1, bendX, y1, lineWidth, color);
            drawVerticalSegment(graphics, bendX, y1, y2, lineWidth, color);
            drawHorizontalSegment(graphics, bendX, x2, y2, lineWidth, color);
        } else {
            float bendX1 = columnGapCenter(sourceDepth);
            float bendX2 = columnGapCenter(targetDepth - 1);
            // The trunk runs between the gap after the source column and the gap before the target
            // column.
            float yTrunk = findSafeHorizontalY(sourceDepth, targetDepth, y1, y2);
            drawHorizontalSegment(graphics, x1, bendX1, y1, lineWidth, color);
            drawVerticalSegment(graphics, bendX1, y1, yTrunk, lineWidth, color);
            drawHorizontalSegment(graphics, bendX1, bendX2, yTrunk, lineWidth, color);
            drawVerticalSegment(graphics, bendX2, yTrunk, y2, lineWidth, color);
            drawHorizontalSegment(graphics, bendX2, x2, y2, lineWidth, color);
        }
    }

    /**
     * Picks a horizontal trunk Y that avoids the nodes in the columns between source and target.
     * Uses the midpoint between endpoints unless it overlaps their vertical band; then the closer of above or below.
     */
    private float findSafeHorizontalY(int sourceDepth, int targetDepth, float y1, float y2) {
        // These sentinels stay in place when no node sits strictly between the two columns.
        float top = Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        for (SkillTreeNodeWidget w : nodeWidgets.values()) {
            // A node's column comes from its left x, not from its centre.
            int d = columnDepth(w.getSelfPosition().x);
            if (d > sourceDepth && d < targetDepth) {
                float wTop = w.getSelfPosition().y;
                // node height
                float wBottom = wTop + 96.0f;
                top = Math.min(top, wTop);
                bottom = Math.max(bottom, wBottom);
            }
        }
        if (top == Float.MAX_VALUE) {
            return (y1 + y2) * 0.5f;
        }
        float lineTop = Math.min(y1, y2);
        float lineBot = Math.max(y1, y2);
        // A 2-unit slack lets an edge that only grazes the band of in-between nodes keep the
        // midpoint.
        if (lineBot <= top + 2.0f || lineTop >= bottom - 2.0f) {
            return (y1 + y2) * 0.5f;
        }
        float above = top - 12.0f;
        float below = bottom + 12.0f;
        float midY = (y1 + y2) * 0.5f;
        // For example, with nodes spanning 100 to 400 and midY 180, above is 88 (92 away) and
        // below is 412 (232 away), so the trunk goes to 88.
        return Math.abs(midY - above) < Math.abs(midY - below) ? above : below;
    }

    // columns are 200 units apart
    private static int columnDepth(float x) {
        // floor keeps negative x in negative columns: x = -1 gives -1, not the 0 that truncation
        // would give.
        return (int) Math.floor(x / 200.0f);
    }

    private static float columnGapCenter(int depth) {
        float col = depth * 200;
        // half the node width plus half the gap between columns
        return col + 88.0f + 56.0f;
    }

    /**
     * Anchor on the node box border facing {@code toward}.
     */
    private static float[] edgeAnchor(SkillTreeNodeWidget node, SkillTreeNodeWidget toward) {
        float cx = nodeCenterX(node);
        float cy = nodeCenterY(node);
        float dx = nodeCenterX(toward) - cx;
        float dy = nodeCenterY(toward) - cy;
        // When the centres coincide there is no direction, and the scale below would divide by
        // zero, so the centre itself is returned.
        if (Math.abs(dx) < 0.001f && Math.abs(dy) < 0.001f) {
            return new float[]{cx, cy};
        }
        float halfW = 44.0f;
        float halfH = 48.0f;
        // The direction is shrunk until it first meets the box edge. For dx 200 and dy 30, scale
        // is max(4.545, 0.625), so the anchor lands at cx + 44, cy + 6.6, on the right side.
        float scale = Math.max(Math.abs(dx) / halfW, Math.abs(dy) / halfH);
        return new float[]{cx + dx / scale, cy + dy / scale};
    }

    private static float nodeCenterX(SkillTreeNodeWidget node) {
        return node.getSelfPosition().x + 44.0f;
    }

    private static float nodeCenterY(SkillTreeNodeWidget node) {
        return node.getSelfPosition().y + 48.0f;
    }

    private static void drawHorizontalSegment(GuiGraphics graphics, float x1, float x2, float y, float thickness, int color) {
        // The segment is centred on its line, extending half the thickness to either side.
        float half = thickness * 0.5f;
        fillRect(graphics, Math.min(x1, x2), y - half, Math.max(x1, x2), y + half, color);
    }

    private static void drawVerticalSegment(GuiGraphics graphics, float x, float y1, float y2, float thickness, int color) {
        float half = thickness * 0.5f;
        fillRect(graphics, x - half, Math.min(y1, y2), x + half, Math.max(y1, y2), color);
    }

    private static void fillRect(GuiGraphics graphics, float left, float top, float right, float bottom, int color) {
        // Rounding outward covers every fractional pixel the segment touches.
        int l = (int) Math.floor(Math.min(left, right));
        int r = (int) Math.ceil(Math.max(left, right));
        int t = (int) Math.floor(Math.min(top, bottom));
        int b = (int) Math.ceil(Math.max(top, bottom));
        // A degenerate box is widened to one unit so that very short or thin segments still show.
        if (r <= l) {
            r = l + 1;
        }
        if (b <= t) {
            b = t + 1;
        }
        // Hands the integer box and colour to the graphics object.
        graphics.m_280509_(l, t, r, b, color);
    }
}
