// Stand-in for net.minecraft.client.gui.components.Checkbox: only the members this mod calls. Drawn as "[x] label" / "[ ] label".
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractButton {
    private boolean selected;

    public Checkbox(int x, int y, int width, int height, Component message, boolean selected) {
        super(x, y, width, height, message);
        this.selected = selected;
    }

    @Override
    public void m_5691_() {
        selected = !selected;
    }

    /** selected */
    public boolean m_93840_() {
        return selected;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The real Checkbox draws a box texture and puts its label 24 pixels right; here text
        // starts at x.
        graphics.m_280056_(Minecraft.m_91087_().f_91062_, (selected ? "[x] " : "[ ] ") + m_6035_().getString(),
                m_252754_(), m_252907_() + (f_93619_ - 8) / 2, 0xE0E0E0, true);
    }
}
