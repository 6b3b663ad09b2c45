/*
 * Queues JJKZ sky block entities for later drawing rather than drawing them here. Each m_6922_
 * call records the pass, position and current pose matrix in the batch for the entity's texture
 * folder, which JJKZSkyblockRenderPass later draws and clears.
 */
package com.caldanor.jujutsukaisenzone.client.renderer.skyblock;

import com.caldanor.jujutsukaisenzone.blockentity.JJKZSkyblockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.noodlegamer76.shadered.client.util.skyblock.SkyblockBatchData;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.Vec3;

/**
 * BlockEntity renderer for JJKZ skyblocks that adds them to the batching system.
 * Adiciona as JJKZ skyblocks ao sistema de batching.
 */
public class JJKZSkyblockRenderer implements BlockEntityRenderer<JJKZSkyblockEntity> {

	/**
	 * The context is ignored, and the renderer keeps no state of its own.
	 */
	public JJKZSkyblockRenderer(BlockEntityRendererProvider.Context context) {

	}


	@Override
	public void m_6922_(JJKZSkyblockEntity blockEntity, float partialTicks, PoseStack poseStack,
			MultiBufferSource buffer, int packedLight, int packedOverlay) {

		final JJKZSkyblockBatchManager batchManager = JJKZSkyblockBatchManager.getInstance();
		final SkyblockBatchData batchData = batchManager.getOrCreateBatchData(blockEntity.getTextureFolder());

		// Block entities that share a texture folder share one SkyblockBatchData, which
		// getOrCreateBatchData creates on first use.
		batchData.add(blockEntity.getPass(), blockEntity.m_58899_(), poseStack.m_85850_().m_252922_(), false, 1.0f);
	}


	/**
	 * Returns true for every block entity and camera position without checking either.
	 */
	@Override
	public boolean m_142756_(JJKZSkyblockEntity blockEntity, Vec3 cameraPos) {
		return true;
	}
}
