// Stand-in for com.noodlegamer76.shadered.client.util.skyblock.SkyBoxRenderer: only the members this mod calls.
package com.noodlegamer76.shadered.client.util.skyblock;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class SkyBoxRenderer {
    /** Draws the skybox of a texture folder; rendering does nothing here. */
    public static void renderBlockSkybox(PoseStack poseStack, ResourceLocation textureFolder, ShaderInstance shader,
                                         SkyboxTranslation translation) {
    }
}
