// Stand-in for com.lowdragmc.lowdraglib.gui.widget.FreeGraphView: only the members this mod calls.
package com.lowdragmc.lowdraglib.gui.widget;

import com.lowdragmc.lowdraglib.utils.Position;
import com.lowdragmc.lowdraglib.utils.Size;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiGraphics;

/**
 * A pannable, zoomable group: its children sit in graph space, which the view shows scaled by
 * getScale() from a graph point at its top-left corner. resetFitScaleByWidgets fits all children
 * into the view; dragging and zooming by hand are not offered here, and no grid is drawn.
 */
public class FreeGraphView extends WidgetGroup {
    private float scale = 1.0F;
    private float offsetX;
    private float offsetY;
    private boolean drawGrid;
    private int gridWidth;

    public FreeGraphView(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public FreeGraphView setDrawGrid(boolean drawGrid) {
        this.drawGrid = drawGrid;
        return this;
    }

    public FreeGraphView setGridWidth(int gridWidth) {
        this.gridWidth = gridWidth;
        return this;
    }

    public float getScale() {
        return scale;
    }

    /** Scales and centres the view so the bounds of all children fit in it. */
    public void resetFitScaleByWidgets() {
        scale = 1.0F;
        offsetX = 0.0F;
        offsetY = 0.0F;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (Widget widget : widgets) {
            Position at = widget.getSelfPosition();
            Size size = widget.getSize();
            minX = Math.min(minX, at.x);
            minY = Math.min(minY, at.y);
            maxX = Math.max(maxX, at.x + size.width);
            maxY = Math.max(maxY, at.y + size.height);
        }
        Size view = getSize();
        if (maxX <= minX || maxY <= minY || view.width <= 0 || view.height <= 0) {
            return;
        }
        scale = Math.min(view.width / (float) (maxX - minX), view.height / (float) (maxY - minY));
        offsetX = minX - (view.width / scale - (maxX - minX)) / 2.0F;
        offsetY = minY - (view.height / scale - (maxY - minY)) / 2.0F;
    }

    @Override
    public void drawInBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        Position at = getPosition();
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(at.x, at.y, 0.0F);
        pose.m_85841_(scale, scale, 1.0F);
        pose.m_252880_(-offsetX, -offsetY, 0.0F);
        // The mouse stays in screen space: hover checks go through getHoverElement below.
        super.drawInBackground(graphics, mouseX, mouseY, partialTicks);
        pose.m_85849_();
    }

    /** Children are hit in graph space: the point under the mouse, measured from this view's corner. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return super.mouseClicked(graphX(mouseX), graphY(mouseY), button);
    }

    @Override
    public Widget getHoverElement(double mouseX, double mouseY) {
        if (!isMouseOverElement(mouseX, mouseY)) {
            return null;
        }
        Widget hovered = super.getHoverElement(graphX(mouseX), graphY(mouseY));
        return hovered != null ? hovered : this;
    }

    private double graphX(double mouseX) {
        return getPosition().x + (mouseX - getPosition().x) / scale + offsetX;
    }

    private double graphY(double mouseY) {
        return getPosition().y + (mouseY - getPosition().y) / scale + offsetY;
    }
}
