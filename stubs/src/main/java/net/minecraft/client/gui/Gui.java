// Stand-in for net.minecraft.client.gui.Gui (the in-game HUD): only what this mod reaches. Forge's ForgeGui extends it.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ItemRenderer;

public class Gui {
    protected final Minecraft f_92986_;
    protected final ItemRenderer f_92985_;

    public Gui(Minecraft minecraft, ItemRenderer itemRenderer) {
        this.f_92986_ = minecraft;
        this.f_92985_ = itemRenderer;
    }
}
