// Stand-in for com.lowdragmc.lowdraglib.gui.modular.ModularUI: only the members this mod calls.
package com.lowdragmc.lowdraglib.gui.modular;

import com.lowdragmc.lowdraglib.gui.widget.Widget;
import com.lowdragmc.lowdraglib.gui.widget.WidgetGroup;
import com.lowdragmc.lowdraglib.utils.Size;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** A widget tree for one player; its main group is centred on the screen, or fills it. */
public final class ModularUI {
    public final WidgetGroup mainGroup;
    public final IUIHolder holder;
    public final Player entityPlayer;
    private final int width;
    private final int height;
    private boolean fullScreen;
    private List<Component> hoverTooltip = new ArrayList<>();

    public ModularUI(IUIHolder holder, Player entityPlayer) {
        this(0, 0, holder, entityPlayer);
    }

    public ModularUI(int width, int height, IUIHolder holder, Player entityPlayer) {
        this.width = width;
        this.height = height;
        this.holder = holder;
        this.entityPlayer = entityPlayer;
        this.mainGroup = new WidgetGroup(0, 0, width, height);
        this.mainGroup.setGui(this);
    }

    public ModularUI setFullScreen() {
        this.fullScreen = true;
        return this;
    }

    public ModularUI widget(Widget widget) {
        mainGroup.addWidget(widget);
        return this;
    }

    public void initWidgets() {
        mainGroup.setGui(this);
        mainGroup.initWidget();
    }

    public List<Widget> getFlatWidgetCollection() {
        return mainGroup.getContainedWidgets(true);
    }

    /** Lays the main group out for a screen of this size and tells every widget. */
    public void updateScreenSize(int screenWidth, int screenHeight) {
        if (fullScreen) {
            mainGroup.setSize(new Size(screenWidth, screenHeight));
            mainGroup.setSelfPosition(0, 0);
        } else {
            mainGroup.setSelfPosition((screenWidth - width) / 2, (screenHeight - height) / 2);
        }
        mainGroup.onScreenSizeUpdate(screenWidth, screenHeight);
    }

    /** Set while drawing by the widget under the mouse; the screen draws it last. */
    public void setHoverTooltip(List<Component> tooltip) {
        this.hoverTooltip = tooltip;
    }

    public List<Component> getHoverTooltip() {
        return hoverTooltip;
    }
}
