/*
 * LDLib widget tree for the overlay: a root group sized to the panel holds a 20-pixel tab bar and
 * an item grid group below it. The constructor builds one tab button per category and fills the
 * grid for the active category. itemSlotStacks is kept index-aligned with the grid group's
 * widgets, which is how hover and click lookups map a position back to a stack. bind supplies the
 * ModularUI. After that, each category switch rebuilds the grid and reattaches it.
 */
package com.caldanor.jujutsukaisenzone.client.gui.creative;

import com.lowdragmc.lowdraglib.gui.modular.ModularUI;
import com.lowdragmc.lowdraglib.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib.gui.texture.GuiTextureGroup;
import com.lowdragmc.lowdraglib.gui.texture.ItemStackTexture;
import com.lowdragmc.lowdraglib.gui.texture.TextTexture;
import com.lowdragmc.lowdraglib.gui.widget.ButtonWidget;
import com.lowdragmc.lowdraglib.gui.widget.Widget;
import com.lowdragmc.lowdraglib.gui.widget.WidgetGroup;
import com.lowdragmc.lowdraglib.utils.LocalizationUtils;
import com.lowdragmc.lowdraglib.utils.Position;
import com.lowdragmc.lowdraglib.utils.Size;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * LDLib-backed picker grid inside the creative tab overlay.
 */
@OnlyIn(Dist.CLIENT)
public final class JjkzCreativeTabPanel extends WidgetGroup {
    private final WidgetGroup tabBarGroup;
    private final WidgetGroup gridGroup;
    private final List<ButtonWidget> categoryTabButtons = new ArrayList<>();
    private final List<ItemStack> itemSlotStacks = new ArrayList<>();

    private ModularUI modularUi;
    /**
     * Starts on TECHNIQUE and is changed only by selectCategory, which also refreshes the tab
     * textures and the grid.
     */
    private JjkzCreativeTabCategory activeCategory = JjkzCreativeTabCategory.TECHNIQUE;
    @Nullable
    private CreativeModeInventoryScreen creativeScreen;

    public JjkzCreativeTabPanel() {
        super(Position.ORIGIN, new Size(JjkzCreativeTabLayout.PANEL_WIDTH, JjkzCreativeTabLayout.PANEL_HEIGHT));
        setBackground(new ColorRectTexture(JjkzCreativeTabLayout.COLOR_PANEL_BG));

        tabBarGroup = new WidgetGroup(0, 0, JjkzCreativeTabLayout.PANEL_WIDTH, JjkzCreativeTabLayout.TAB_HEIGHT);
        gridGroup = new WidgetGroup(0, JjkzCreativeTabLayout.TAB_HEIGHT, JjkzCreativeTabLayout.PANEL_WIDTH,
                JjkzCreativeTabLayout.ITEM_GRID_HEIGHT);

        addWidget(tabBarGroup);
        addWidget(gridGroup);

        buildCategoryTabs();
        rebuildItemGrid();
    }

    /**
     * Sets the ModularUI on this group and on every nested widget. The host calls this on each
     * prepare, and rebuildItemGrid repeats the attachment for widgets created later.
     */
    public void bind(ModularUI modularUi, CreativeModeInventoryScreen screen) {
        this.modularUi = modularUi;
        this.creativeScreen = screen;
        setGui(modularUi);
        attachGuiRecursive(this, modularUi);
    }

    public void setScreenPosition(int screenX, int screenY) {
        setSelfPosition(new Position(screenX, screenY));
    }

    public boolean isMouseOverPanel(double mouseX, double mouseY) {
        return isMouseOverElement(mouseX, mouseY);
    }

    @Nullable
    public ItemStack getHoveredItemStack(double mouseX, double mouseY) {
        Widget hovered = getHoverElement(mouseX, mouseY);
        if (hovered == null) {
            return ItemStack.f_41583_;
        }
        // A hovered tab button yields the fallback stack, so tabs contribute no item.
        int index = categoryTabButtons.indexOf(hovered);
        if (index >= 0) {
            return ItemStack.f_41583_;
        }
        // Matches the hovered widget by identity against the grid group's children. Its position
        // there is the stack index, guarded in case itemSlotStacks is shorter.
        for (int i = 0; i < gridGroup.widgets.size(); i++) {
            if (gridGroup.widgets.get(i) == hovered && i < itemSlotStacks.size()) {
                return itemSlotStacks.get(i);
            }
        }
        return ItemStack.f_41583_;
    }

    public ItemStack getStackAtGridIndex(int gridIndex) {
        if (gridIndex < 0 || gridIndex >= itemSlotStacks.size()) {
            return ItemStack.f_41583_;
        }
        return itemSlotStacks.get(gridIndex);
    }

    /**
     * Only tab buttons receive the click, and the button's callback then calls selectCategory.
     * Returns whatever the button's mouseClicked reports, or false when the pointer is off the
     * tabs.
     */
    public boolean handleTabMouseClicked(double mouseX, double mouseY, int button) {
        Widget hovered = getHoverElement(mouseX, mouseY);
        if (hovered != null && categoryTabButtons.contains(hovered)) {
            return hovered.mouseClicked(mouseX, mouseY, button);
        }
        return false;
    }

    private void buildCategoryTabs() {
        tabBarGroup.clearAllWidgets();
        categoryTabButtons.clear();

        JjkzCreativeTabCategory[] categories = JjkzCreativeTabCategory.values();
        for (int i = 0; i < categories.length; i++) {
            JjkzCreativeTabCategory category = categories[i];
            // Tabs are spaced TAB_WIDTH + TAB_GAP = 54 apart, giving x = 0, 54 and 108 for the
            // three categories; the last tab ends at 158, inside the 162-wide bar. A y of 2 and a
            // height of TAB_HEIGHT - 4 = 16 leave a 2-pixel margin above and below.
            int x = i * (JjkzCreativeTabLayout.TAB_WIDTH + JjkzCreativeTabLayout.TAB_GAP);
            ButtonWidget tabButton = new ButtonWidget(
                    x,
                    2,
                    JjkzCreativeTabLayout.TAB_WIDTH,
                    JjkzCreativeTabLayout.TAB_HEIGHT - 4,
                    buildTabTexture(category, category == activeCategory),
                    click -> selectCategory(category)
            );
            tabButton.setClientSideWidget();
            categoryTabButtons.add(tabButton);
            tabBarGroup.addWidget(tabButton);
        }
    }

    private void selectCategory(JjkzCreativeTabCategory category) {
        // Reselecting the active tab returns at once, so the grid is not rebuilt.
        if (activeCategory == category) {
            return;
        }
        activeCategory = category;
        refreshCategoryTabTextures();
        rebuildItemGrid();
    }

    private void refreshCategoryTabTextures() {
        JjkzCreativeTabCategory[] categories = JjkzCreativeTabCategory.values();
        // Relies on the buttons having been added in values() order, so button i belongs to
        // categories[i].
        for (int i = 0; i < categoryTabButtons.size() && i < categories.length; i++) {
            categoryTabButtons.get(i).setButtonTexture(
                    buildTabTexture(categories[i], categories[i] == activeCategory)
            );
        }
    }

    /**
     * The label text is resolved from the category's translation key when the texture is built. It
     * is drawn in 0xFFFFFF over the idle or active fill.
     */
    private GuiTextureGroup buildTabTexture(JjkzCreativeTabCategory category, boolean active) {
        int color = active ? JjkzCreativeTabLayout.COLOR_TAB_ACTIVE : JjkzCreativeTabLayout.COLOR_TAB_IDLE;
        return new GuiTextureGroup(
                new ColorRectTexture(color),
                new TextTexture(LocalizationUtils.format(category.getLabelKey()), 0xFFFFFF)
        );
    }

    private void rebuildItemGrid() {
        gridGroup.clearAllWidgets();
        itemSlotStacks.clear();

        List<ItemStack> stacks = activeCategory.getStacks();
        int stepX = JjkzCreativeTabLayout.SLOT_STEP;
        int stepY = JjkzCreativeTabLayout.SLOT_STEP;

        for (int index = 0; index < stacks.size(); index++) {
            ItemStack stack = stacks.get(index);
            // Placement is row-major in 18-pixel cells. For example, index 10 gives col 1 and row
            // 1, placing the slot at (18, 18) inside the grid group.
            int col = index % JjkzCreativeTabLayout.GRID_COLS;
            int row = index / JjkzCreativeTabLayout.GRID_COLS;
            int x = col * stepX;
            int y = row * stepY;

            // The stack is added in the same loop as its button, which keeps itemSlotStacks
            // index-aligned with gridGroup's widgets.
            itemSlotStacks.add(stack);

            // The slot button's own click does nothing. The host routes grid presses to a vanilla
            // slot instead.
            ButtonWidget slotButton = new ButtonWidget(
                    x,
                    y,
                    stepX,
                    stepY,
                    new GuiTextureGroup(
                            new ColorRectTexture(JjkzCreativeTabLayout.COLOR_SLOT_BG),
                            new ItemStackTexture(stack)
                    ),
                    click -> { }
            );
            slotButton.setClientSideWidget();
            gridGroup.addWidget(slotButton);
        }

        // Before the first bind there is no ModularUI yet, and bind attaches the whole tree at
        // that point.
        if (modularUi != null) {
            attachGuiRecursive(this, modularUi);
        }
    }

    /**
     * Walks nested groups depth-first and sets the ModularUI on each contained widget.
     */
    private static void attachGuiRecursive(WidgetGroup group, ModularUI modularUi) {
        for (Widget widget : group.getContainedWidgets(true)) {
            widget.setGui(modularUi);
            if (widget instanceof WidgetGroup childGroup) {
                attachGuiRecursive(childGroup, modularUi);
            }
        }
    }

}
