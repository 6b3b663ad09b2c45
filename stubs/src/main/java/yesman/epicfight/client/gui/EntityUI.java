// Stand-in for yesman.epicfight.client.gui.EntityUI: only the members this mod calls.
package yesman.epicfight.client.gui;

import net.minecraft.resources.ResourceLocation;

public class EntityUI {
    public static final ResourceLocation BATTLE_ICON = new ResourceLocation("epicfight", "textures/gui/battle_icons.png");
}
