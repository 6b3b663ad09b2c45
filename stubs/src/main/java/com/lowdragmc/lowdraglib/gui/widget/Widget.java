// Stand-in for com.lowdragmc.lowdraglib.gui.widget.Widget: only the members this mod calls.
package com.lowdragmc.lowdraglib.gui.widget;

import com.lowdragmc.lowdraglib.gui.modular.ModularUI;
import com.lowdragmc.lowdraglib.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib.utils.Position;
import com.lowdragmc.lowdraglib.utils.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A rectangle of a ModularUI: its position is relative to its parent, and its screen position is
 * the parent's screen position plus that.
 */
public class Widget {
    protected ModularUI gui;
    private Position parentPosition = Position.ORIGIN;
    private Position selfPosition;
    private Size size;
    private boolean visible = true;
    private boolean clientSideWidget;
    private IGuiTexture[] backgroundTexture = new IGuiTexture[0];
    private List<Component> tooltipTexts = new ArrayList<>();

    public Widget(Position selfPosition, Size size) {
        this.selfPosition = selfPosition;
        this.size = size;
    }

    public Widget(int x, int y, int width, int height) {
        this(new Position(x, y), new Size(width, height));
    }

    public Widget setGui(ModularUI gui) {
        this.gui = gui;
        return this;
    }

    public ModularUI getGui() {
        return gui;
    }

    /** Marks the widget as one whose clicks are handled on the client only. */
    public Widget setClientSideWidget() {
        // The flag changes nothing in this stub; in LDLib a client-side widget keeps its clicks
        // from being sent to the server.
        this.clientSideWidget = true;
        return this;
    }

    public void setParentPosition(Position parentPosition) {
        this.parentPosition = parentPosition;
        onPositionUpdate();
    }

    public Widget setSelfPosition(Position selfPosition) {
        this.selfPosition = selfPosition;
        onPositionUpdate();
        return this;
    }

    public Widget setSelfPosition(int x, int y) {
        return setSelfPosition(new Position(x, y));
    }

    public Position getSelfPosition() {
        return selfPosition;
    }

    /** The position on the screen. */
    public Position getPosition() {
        return parentPosition.add(selfPosition);
    }

    protected void onPositionUpdate() {
    }

    public Widget setSize(Size size) {
        this.size = size;
        return this;
    }

    public Size getSize() {
        return size;
    }

    public Widget setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public Widget setBackground(IGuiTexture... backgroundTexture) {
        this.backgroundTexture = backgroundTexture;
        return this;
    }

    public Widget setHoverTooltips(Component... tooltipTexts) {
        return setHoverTooltips(Arrays.asList(tooltipTexts));
    }

    public Widget setHoverTooltips(List<Component> tooltipTexts) {
        this.tooltipTexts = new ArrayList<>(tooltipTexts);
        return this;
    }

    public void initWidget() {
    }

    public void onScreenSizeUpdate(int screenWidth, int screenHeight) {
    }

    /** Called once per screen tick. */
    public void updateScreen() {
    }

    public void drawInBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        Position pos = getPosition();
        for (IGuiTexture texture : backgroundTexture) {
            texture.draw(graphics, mouseX, mouseY, pos.x, pos.y, size.width, size.height);
        }
    }

    /** Hands this widget's tooltip to the UI while it is the widget under the mouse. */
    public void drawInForeground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (!tooltipTexts.isEmpty() && gui != null && gui.mainGroup.getHoverElement(mouseX, mouseY) == this) {
            gui.setHoverTooltip(tooltipTexts);
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseWheelMove(double mouseX, double mouseY, double wheelDelta) {
        return false;
    }

    public boolean isMouseOverElement(double mouseX, double mouseY) {
        Position pos = getPosition();
        return mouseX >= pos.x && mouseY >= pos.y
            && mouseX < pos.x + size.width && mouseY < pos.y + size.height;
    }

    /** The widget the mouse is over: this one or none. */
    public Widget getHoverElement(double mouseX, double mouseY) {
        return isMouseOverElement(mouseX, mouseY) ? this : null;
    }
}
