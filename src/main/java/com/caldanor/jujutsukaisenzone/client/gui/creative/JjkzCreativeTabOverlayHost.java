/*
 * Singleton that owns the overlay's LDLib ModularUI and panel and drives them from the Forge
 * screen events. prepare creates both on first use, once a local player exists. On every call it
 * then moves the panel to the grid origin and rebinds it to the current screen. render and
 * handleMouseClicked call prepare first, so the panel exists and is placed before drawing or
 * hit-testing. Each public handler returns early unless the main tab is active.
 */
package com.caldanor.jujutsukaisenzone.client.gui.creative;

import com.lowdragmc.lowdraglib.gui.modular.IUIHolder;
import com.lowdragmc.lowdraglib.gui.modular.ModularUI;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Renders the LDLib picker panel over the vanilla creative item grid.
 */
@OnlyIn(Dist.CLIENT)
public final class JjkzCreativeTabOverlayHost {
    private static final JjkzCreativeTabOverlayHost INSTANCE = new JjkzCreativeTabOverlayHost();

    @Nullable
    private ModularUI modularUi;
    @Nullable
    private JjkzCreativeTabPanel panel;

    private JjkzCreativeTabOverlayHost() {}

    public static JjkzCreativeTabOverlayHost getInstance() {
        return INSTANCE;
    }

    /**
     * The screen argument is not consulted; the result depends only on the selected creative tab.
     */
    public boolean shouldRender(CreativeModeInventoryScreen screen) {
        return JjkzCreativeTabHelper.isMainTabActive();
    }

    public void prepare(CreativeModeInventoryScreen screen) {
        if (!shouldRender(screen)) {
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return;
        }

        // The panel is built once and reused across screens. A missing player skips creation and
        // leaves panel null, which the callers check.
        if (panel == null) {
            modularUi = new ModularUI(
                    JjkzCreativeTabLayout.PANEL_WIDTH,
                    JjkzCreativeTabLayout.PANEL_HEIGHT,
                    IUIHolder.EMPTY,
                    player
            );
            panel = new JjkzCreativeTabPanel();
            panel.setClientSideWidget();
            panel.initWidget();
            panel.bind(modularUi, screen);
        }

        int screenX = screen.getGuiLeft() + JjkzCreativeTabLayout.GRID_OFFSET_X;
        int screenY = screen.getGuiTop() + JjkzCreativeTabLayout.GRID_OFFSET_Y;
        panel.setScreenPosition(screenX, screenY);
        // Rebinding on every call keeps the panel's screen reference current, because the static
        // host outlives any single screen instance.
        panel.bind(modularUi, screen);
    }

    public void render(GuiGraphics graphics, CreativeModeInventoryScreen screen, int mouseX, int mouseY, float partialTick) {
        if (!shouldRender(screen)) {
            return;
        }
        prepare(screen);
        if (panel == null) {
            return;
        }

        int left = screen.getGuiLeft() + JjkzCreativeTabLayout.GRID_OFFSET_X;
        int top = screen.getGuiTop() + JjkzCreativeTabLayout.GRID_OFFSET_Y;

        // The panel fill and the widget drawing sit between the two pose calls, with 300.0 as the
        // third offset argument. The hovered-stack step runs after the second pose call, outside
        // that offset.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 300.0F);
        graphics.m_280509_(
                left,
                top,
                left + JjkzCreativeTabLayout.PANEL_WIDTH,
                top + JjkzCreativeTabLayout.PANEL_HEIGHT,
                JjkzCreativeTabLayout.COLOR_PANEL_BG
        );

        panel.drawInBackground(graphics, mouseX, mouseY, partialTick);
        panel.drawInForeground(graphics, mouseX, mouseY, partialTick);
        graphics.m_280168_().m_85849_();

        ItemStack hovered = panel.getHoveredItemStack(mouseX, mouseY);
        if (!hovered.m_41619_()) {
            graphics.m_280153_(Minecraft.m_91087_().f_91062_, hovered, mouseX, mouseY);
        }
    }

    public boolean handleMouseClicked(CreativeModeInventoryScreen screen, double mouseX, double mouseY, int button) {
        if (!shouldRender(screen)) {
            return false;
        }
        if (!JjkzCreativeTabHelper.isInPickerOverlayArea(screen, mouseX, mouseY)) {
            return false;
        }
        prepare(screen);
        if (panel == null) {
            // Even without a panel, the press is reported as handled, so it does not fall through
            // to the vanilla grid beneath.
            return true;
        }
        if (JjkzCreativeTabHelper.isInTabBarArea(screen, mouseX, mouseY)) {
            panel.handleTabMouseClicked(mouseX, mouseY, button);
            return true;
        }
        int containerSlot = JjkzCreativeTabHelper.getContainerSlotIndex(mouseX, mouseY, screen);
        if (containerSlot >= 0) {
            // The two indices differ by one row of nine. The container index picks the vanilla
            // slot to click, and the grid index picks the overlay stack to load into it. Points
            // past the category's stacks load the fallback stack from getStackAtGridIndex.
            int gridIndex = JjkzCreativeTabHelper.getGridItemIndex(mouseX, mouseY, screen);
            ItemStack slotStack = gridIndex >= 0
                    ? panel.getStackAtGridIndex(gridIndex)
                    : ItemStack.f_41583_;
            JjkzCreativeTabHelper.invokeContainerSlotClick(screen, containerSlot, slotStack, button);
        }
        return true;
    }

    public boolean handleMouseScrolled(CreativeModeInventoryScreen screen, double mouseX, double mouseY, double delta) {
        if (!shouldRender(screen)) {
            return false;
        }
        // Scrolling over the overlay is only swallowed, so the vanilla grid beneath does not
        // scroll and nothing in the panel moves.
        return JjkzCreativeTabHelper.isInPickerOverlayArea(screen, mouseX, mouseY);
    }
}
