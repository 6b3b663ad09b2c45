// Stand-in for net.minecraftforge.client.gui.overlay.NamedGuiOverlay: only the members this mod calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** One HUD layer by id (Forge's record also holds the layer's renderer, which draws nothing here). */
public record NamedGuiOverlay(ResourceLocation id) {
}
