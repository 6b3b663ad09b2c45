/*
 * Geometry and dispatch helpers for the overlay that covers the vanilla creative item grid on the
 * mod's main tab. isMainTabActive gates the overlay and reads the selected tab through a mixin
 * accessor. The area tests and index mappers measure from the screen's GUI origin plus the layout
 * offsets. They turn a mouse position into the tab bar, an overlay grid index or the vanilla
 * picker-menu slot underneath. invokeContainerSlotClick then replays a click on that vanilla slot
 * so the screen's own slot-click path runs.
 */
package com.caldanor.jujutsukaisenzone.client.gui.creative;

import com.caldanor.jujutsukaisenzone.mixin.client.CreativeModeInventoryScreenMixin;
import com.caldanor.jujutsukaisenzone.registry.ModCreativeTabs;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/**
 * Client-only helpers for detecting the mod's main creative tab and routing clicks to vanilla.
 */
public final class JjkzCreativeTabHelper {
    private static final ResourceKey<CreativeModeTab> MAIN_TAB_KEY = ModCreativeTabs.MAIN_TAB.getKey();

    private JjkzCreativeTabHelper() {}

    /**
     * First checks identity against the registered tab. Otherwise the selected tab goes through a
     * registry lookup whose optional result counts only if it equals MAIN_TAB_KEY. A null
     * selection counts as inactive.
     */
    public static boolean isMainTabActive() {
        CreativeModeTab selected = getSelectedCreativeTab();
        if (selected == null) {
            return false;
        }
        if (selected == ModCreativeTabs.MAIN_TAB.get()) {
            return true;
        }
        return BuiltInRegistries.f_279662_.m_7854_(selected)
                .filter(MAIN_TAB_KEY::equals)
                .isPresent();
    }

    public static CreativeModeTab getSelectedCreativeTab() {
        return CreativeModeInventoryScreenMixin.jjkz$getSelectedTab();
    }

    /**
     * Covers the whole panel, tab bar plus item grid: 162 wide (9 columns of 18) and PANEL_HEIGHT
     * (90) tall from the grid offset. The right and bottom edges are exclusive.
     */
    public static boolean isInPickerOverlayArea(CreativeModeInventoryScreen screen, double mouseX, double mouseY) {
        int left = screen.getGuiLeft() + JjkzCreativeTabLayout.GRID_OFFSET_X;
        int top = screen.getGuiTop() + JjkzCreativeTabLayout.GRID_OFFSET_Y;
        int gridW = JjkzCreativeTabLayout.GRID_COLS * JjkzCreativeTabLayout.SLOT_STEP;
        int gridH = JjkzCreativeTabLayout.PANEL_HEIGHT;
        return mouseX >= left && mouseY >= top && mouseX < left + gridW && mouseY < top + gridH;
    }

    /**
     * Maps overlay mouse coordinates to a picker menu slot index, or -1 outside the item grid.
     * Overlay row 0 maps to index 9.
     */
    public static int getContainerSlotIndex(double mouseX, double mouseY, CreativeModeInventoryScreen screen) {
        int left = screen.getGuiLeft() + JjkzCreativeTabLayout.GRID_OFFSET_X;
        // The item grid starts TAB_HEIGHT (20) below the panel top, so y is measured from beneath
        // the tab bar.
        int top = screen.getGuiTop() + JjkzCreativeTabLayout.GRID_OFFSET_Y + JjkzCreativeTabLayout.TAB_HEIGHT;
        int localX = (int) (mouseX - left);
        int localY = (int) (mouseY - top);
        if (localX < 0 || localY < 0) {
            return -1;
        }
        int gridW = JjkzCreativeTabLayout.GRID_COLS * JjkzCreativeTabLayout.SLOT_STEP;
        int gridH = JjkzCreativeTabLayout.ITEM_GRID_HEIGHT;
        if (localX >= gridW || localY >= gridH) {
            return -1;
        }
        int col = localX / JjkzCreativeTabLayout.SLOT_STEP;
        int row = localY / JjkzCreativeTabLayout.SLOT_STEP;
        // Shifts down one row into the vanilla menu. For example, local (40, 25) gives col 2 and
        // row 1, so the slot is (1 + 1) * 9 + 2 = 20.
        int containerSlot = (row + 1) * JjkzCreativeTabLayout.GRID_COLS + col;
        if (containerSlot >= 45) {
            return -1;
        }
        return containerSlot;
    }

    /** Index into the panel's item grid for the given mouse position, or -1 outside it. */
    public static int getGridItemIndex(double mouseX, double mouseY, CreativeModeInventoryScreen screen) {
        int left = screen.getGuiLeft() + JjkzCreativeTabLayout.GRID_OFFSET_X;
        int top = screen.getGuiTop() + JjkzCreativeTabLayout.GRID_OFFSET_Y + JjkzCreativeTabLayout.TAB_HEIGHT;
        int localX = (int) (mouseX - left);
        int localY = (int) (mouseY - top);
        if (localX < 0 || localY < 0) {
            return -1;
        }
        int gridW = JjkzCreativeTabLayout.GRID_COLS * JjkzCreativeTabLayout.SLOT_STEP;
        if (localX >= gridW || localY >= JjkzCreativeTabLayout.ITEM_GRID_HEIGHT) {
            return -1;
        }
        int col = localX / JjkzCreativeTabLayout.SLOT_STEP;
        int row = localY / JjkzCreativeTabLayout.SLOT_STEP;
        // Uses the same origin and bounds as getContainerSlotIndex but without the one-row shift,
        // so it indexes the panel's stacks directly. For example, local (40, 25) gives 1 * 9 + 2 =
        // 11.
        return row * JjkzCreativeTabLayout.GRID_COLS + col;
    }

    /**
     * Covers the top 20 pixels of the overlay area. The host tests this before the slot mapping,
     * so presses here never reach a vanilla slot.
     */
    public static boolean isInTabBarArea(CreativeModeInventoryScreen screen, double mouseX, double mouseY) {
        int left = screen.getGuiLeft() + JjkzCreativeTabLayout.GRID_OFFSET_X;
        int top = screen.getGuiTop() + JjkzCreativeTabLayout.GRID_OFFSET_Y;
        int gridW = JjkzCreativeTabLayout.GRID_COLS * JjkzCreativeTabLayout.SLOT_STEP;
        return mouseX >= left && mouseY >= top && mouseX < left + gridW && mouseY < top + JjkzCreativeTabLayout.TAB_HEIGHT;
    }

    public static void invokeContainerSlotClick(CreativeModeInventoryScreen screen, int containerSlotIndex,
                                                 net.minecraft.world.item.ItemStack slotStack, int mouseButton) {
        // Rejects indices outside the 45 slots of the 9 by 5 vanilla grid, including the -1 that
        // the mappers return.
        if (containerSlotIndex < 0 || containerSlotIndex >= 45) {
            return;
        }
        CreativeModeInventoryScreen.ItemPickerMenu menu =
                screen.m_6262_();
        Slot slot = menu.f_38839_.get(containerSlotIndex);
        // slotStack is handed to the target slot before the click is dispatched, so the click acts
        // on the overlay's item rather than on the slot's previous contents.
        slot.m_5852_(slotStack.m_41619_() ? net.minecraft.world.item.ItemStack.f_41583_ : slotStack.m_41777_());

        // The screen is reached as the mixin type through an Object cast. The mixin's invoker then
        // runs the screen's slot-click handling with the resolved ClickType.
        CreativeModeInventoryScreenMixin mixin = (CreativeModeInventoryScreenMixin) (Object) screen;
        mixin.jjkz$invokeSlotClicked(slot, slot.f_40219_, mouseButton, resolveClickType(mouseButton));
    }

    /**
     * Returns CLONE when the options key binding checked here matches this mouse button. Otherwise
     * it returns QUICK_MOVE if either of the two keyboard codes tested is down, else PICKUP.
     */
    private static ClickType resolveClickType(int mouseButton) {
        Minecraft minecraft = Minecraft.m_91087_();
        long window = minecraft.m_91268_().m_85439_();
        InputConstants.Key mouseKey = InputConstants.Type.MOUSE.m_84895_(mouseButton);
        if (minecraft.f_91066_.f_92097_.isActiveAndMatches(mouseKey)) {
            return ClickType.CLONE;
        }
        boolean shift = InputConstants.m_84830_(window, 340) || InputConstants.m_84830_(window, 344);
        return shift ? ClickType.QUICK_MOVE : ClickType.PICKUP;
    }
}
