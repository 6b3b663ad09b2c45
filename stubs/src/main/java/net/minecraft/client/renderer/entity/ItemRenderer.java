// Stand-in for net.minecraft.client.renderer.entity.ItemRenderer: only the members this mod calls. Draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    /** renderStatic */
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay, PoseStack poseStack,
                          MultiBufferSource buffer, Level level, int seed) {
    }
}
