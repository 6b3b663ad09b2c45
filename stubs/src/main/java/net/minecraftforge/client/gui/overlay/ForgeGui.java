// Stand-in for net.minecraftforge.client.gui.overlay.ForgeGui: only the members this mod calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

/** Forge's in-game HUD (Minecraft.gui is one): the heights taken by the left and right status rows. */
public class ForgeGui extends Gui {
    public int leftHeight = 39;
    public int rightHeight = 39;

    public ForgeGui(Minecraft minecraft) {
        super(minecraft, minecraft.m_91291_());
    }

    /** Sets the blend and depth state for an overlay; no GL here. */
    public void setupOverlayRenderState(boolean blend, boolean depthTest) {
    }
}
