// Stand-in for net.minecraft.client.renderer.texture.TextureManager: only what this mod reaches (it is passed along).
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
