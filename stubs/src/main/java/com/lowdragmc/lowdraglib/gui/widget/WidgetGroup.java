// Stand-in for com.lowdragmc.lowdraglib.gui.widget.WidgetGroup: only the members this mod calls.
package com.lowdragmc.lowdraglib.gui.widget;

import com.lowdragmc.lowdraglib.gui.modular.ModularUI;
import com.lowdragmc.lowdraglib.utils.Position;
import com.lowdragmc.lowdraglib.utils.Size;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/** A widget holding child widgets; the last added child is the top one. */
public class WidgetGroup extends Widget {
    public final List<Widget> widgets = new ArrayList<>();

    public WidgetGroup() {
        this(Position.ORIGIN, new Size(0, 0));
    }

    public WidgetGroup(Position position, Size size) {
        super(position, size);
    }

    public WidgetGroup(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    /**
     * Unlike LowDragLib, this stub does not reject the group itself or a widget that is already a
     * child, and it does not initialise a widget added after initWidget. It only sets the child's
     * UI and its parent position.
     */
    public WidgetGroup addWidget(Widget widget) {
        widgets.add(widget);
        widget.setGui(gui);
        widget.setParentPosition(getPosition());
        return this;
    }

    public void clearAllWidgets() {
        widgets.clear();
    }

    /** Every descendant, depth first in add order; hidden ones (and their children) only if asked. */
    public List<Widget> getContainedWidgets(boolean includeHidden) {
        List<Widget> contained = new ArrayList<>();
        for (Widget widget : widgets) {
            if (!includeHidden && !widget.isVisible()) {
                continue;
            }
            contained.add(widget);
            if (widget instanceof WidgetGroup group) {
                contained.addAll(group.getContainedWidgets(includeHidden));
            }
        }
        return contained;
    }

    @Override
    public Widget setGui(ModularUI gui) {
        super.setGui(gui);
        for (Widget widget : widgets) {
            widget.setGui(gui);
        }
        return this;
    }

    @Override
    protected void onPositionUpdate() {
        for (Widget widget : widgets) {
            widget.setParentPosition(getPosition());
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        for (Widget widget : new ArrayList<>(widgets)) {
            widget.initWidget();
        }
    }

    @Override
    public void onScreenSizeUpdate(int screenWidth, int screenHeight) {
        super.onScreenSizeUpdate(screenWidth, screenHeight);
        for (Widget widget : new ArrayList<>(widgets)) {
            widget.onScreenSizeUpdate(screenWidth, screenHeight);
        }
    }

    @Override
    public void updateScreen() {
        super.updateScreen();
        for (Widget widget : new ArrayList<>(widgets)) {
            widget.updateScreen();
        }
    }

    @Override
    public void drawInBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.drawInBackground(graphics, mouseX, mouseY, partialTicks);
        for (Widget widget : new ArrayList<>(widgets)) {
            if (widget.isVisible()) {
                widget.drawInBackground(graphics, mouseX, mouseY, partialTicks);
            }
        }
    }

    @Override
    public void drawInForeground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        for (Widget widget : new ArrayList<>(widgets)) {
            if (widget.isVisible()) {
                widget.drawInForeground(graphics, mouseX, mouseY, partialTicks);
            }
        }
    }

    /** Offers the click to the visible children under the point, top one first, until one takes it. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // In this stub a click reaches a child only if the point lies inside that child's own
        // area, and whether the child is active is ignored. LowDragLib instead passes the click to
        // each visible, active child in turn and lets the child do its own hit test.
        for (Widget widget : topFirst()) {
            if (widget.isMouseOverElement(mouseX, mouseY) && widget.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        for (Widget widget : topFirst()) {
            if (widget.mouseDragged(mouseX, mouseY, button, dragX, dragY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        for (Widget widget : topFirst()) {
            if (widget.mouseReleased(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseWheelMove(double mouseX, double mouseY, double wheelDelta) {
        for (Widget widget : topFirst()) {
            if (widget.mouseWheelMove(mouseX, mouseY, wheelDelta)) {
                return true;
            }
        }
        return false;
    }

    /** The deepest visible widget under the point, top one first; this group if no child is. */
    @Override
    public Widget getHoverElement(double mouseX, double mouseY) {
        for (Widget widget : topFirst()) {
            Widget hovered = widget.getHoverElement(mouseX, mouseY);
            if (hovered != null) {
                return hovered;
            }
        }
        return super.getHoverElement(mouseX, mouseY);
    }

    private List<Widget> topFirst() {
        List<Widget> visible = new ArrayList<>();
        for (int i = widgets.size() - 1; i >= 0; i--) {
            if (widgets.get(i).isVisible()) {
                visible.add(widgets.get(i));
            }
        }
        return visible;
    }
}
