// Stand-in for com.lowdragmc.lowdraglib.gui.modular.ModularUIGuiContainer: only the members this mod calls.
package com.lowdragmc.lowdraglib.gui.modular;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The screen showing a ModularUI: it lays the widgets out on init, draws them, hands mouse input
 * to the main group and ticks them.
 */
public class ModularUIGuiContainer extends Screen {
    public final ModularUI modularUI;
    private final ModularUIContainer menu;

    public ModularUIGuiContainer(ModularUI modularUI, int windowId) {
        super(Component.m_237119_());
        this.modularUI = modularUI;
        // Extends Screen, not AbstractContainerScreen as LDLib's class does, so no slots,
        // inventory or container layout are handled here.
        this.menu = new ModularUIContainer(modularUI, windowId);
    }

    public ModularUIContainer m_6262_() {
        return menu;
    }

    @Override
    protected void m_7856_() {
        modularUI.updateScreenSize(this.f_96543_, this.f_96544_);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        modularUI.setHoverTooltip(List.of());
        modularUI.mainGroup.drawInBackground(graphics, mouseX, mouseY, partialTick);
        modularUI.mainGroup.drawInForeground(graphics, mouseX, mouseY, partialTick);
        Font font = Minecraft.m_91087_().f_91062_;
        int y = mouseY - 12;
        for (Component line : modularUI.getHoverTooltip()) {
            // Tooltip lines are plain shadowed text, with no tooltip box such as LDLib draws.
            graphics.m_280614_(font, line, mouseX + 12, y, 0xFFFFFF, true);
            y += 10;
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return modularUI.mainGroup.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return modularUI.mainGroup.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return modularUI.mainGroup.mouseReleased(mouseX, mouseY, button);
    }

    /** A container screen does not pause the game. */
    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_86600_() {
        modularUI.mainGroup.updateScreen();
    }
}
