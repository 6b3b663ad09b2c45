// Stand-in for com.lowdragmc.lowdraglib.gui.widget.FreeGraphView: only the members this mod calls.
package com.lowdragmc.lowdraglib.gui.widget;

/** A pannable, zoomable group; here the view stays at scale 1 with no offset, and no grid is drawn. */
public class FreeGraphView extends WidgetGroup {
    private float scale = 1.0F;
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

    /** Resets the view so the children show at their own positions and size. */
    public void resetFitScaleByWidgets() {
        this.scale = 1.0F;
    }
}
