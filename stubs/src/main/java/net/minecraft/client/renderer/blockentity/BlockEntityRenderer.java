// Stand-in for net.minecraft.client.renderer.blockentity.BlockEntityRenderer: only the members this mod calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T extends BlockEntity> {
    /** render */
    void m_6922_(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay);

    /** shouldRender */
    default boolean m_142756_(T blockEntity, Vec3 cameraPos) {
        // Always true here; Minecraft's default checks that the block is within view distance.
        return true;
    }
}
