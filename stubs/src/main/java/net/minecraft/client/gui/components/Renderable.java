// Stand-in for net.minecraft.client.gui.components.Renderable: only the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    /** render */
    void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
