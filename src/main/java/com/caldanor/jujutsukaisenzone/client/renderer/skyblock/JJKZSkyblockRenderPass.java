/*
 * Draws the JJKZ sky block batches that JJKZSkyblockRenderer gathered in JJKZSkyblockBatchManager,
 * as a GEOMETRY pass. For each texture folder it first draws that folder's block skybox into the
 * write buffer, then goes back to the render buffer. Then, for each SkyblockPass, it binds the
 * skybox and depth textures as shader samplers and draws the batched blocks. All batches are
 * emptied at the end.
 */
package com.caldanor.jujutsukaisenzone.client.renderer.skyblock;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.noodlegamer76.shadered.client.renderer.ComplexPassRenderer;
import com.noodlegamer76.shadered.client.util.PassType;
import com.noodlegamer76.shadered.client.util.RenderCube;
import com.noodlegamer76.shadered.client.util.RenderStage;
import com.noodlegamer76.shadered.client.util.RenderableComplexPass;
import com.noodlegamer76.shadered.client.util.skyblock.SkyBoxRenderer;
import com.noodlegamer76.shadered.client.util.skyblock.SkyblockBatchData;
import com.noodlegamer76.shadered.client.util.skyblock.SkyblockPass;
import com.noodlegamer76.shadered.client.util.skyblock.SkyboxTranslation;

import java.util.Map;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/**
 * Render pass for JJKZ skyblocks with texture atlas batching.
 * Pass de renderização para JJKZ skyblocks com batching de texture atlas.
 */
public class JJKZSkyblockRenderPass implements RenderableComplexPass {

	@Override
	public PassType getType() {
		return PassType.GEOMETRY;
	}


	@Override
	public void render(RenderStage stage, PoseStack poseStack, int renderTick, float partialTick) {
		final ComplexPassRenderer renderer = ComplexPassRenderer.getInstance();
		final TextureTarget readTarget = renderer.getRenderBuffer();
		final TextureTarget skyboxTarget = renderer.getWriteBuffer();

		final JJKZSkyblockBatchManager batchManager = JJKZSkyblockBatchManager.getInstance();
		final Map<ResourceLocation, SkyblockBatchData> allBatchData = batchManager.getAllBatchData();

		for (final Map.Entry<ResourceLocation, SkyblockBatchData> entry : allBatchData.entrySet()) {
			final ResourceLocation textureFolder = entry.getKey();
			final SkyblockBatchData batchData = entry.getValue();

			// The skybox target is redrawn for each texture folder, so each folder's blocks sample
			// their own skybox image and not the previous folder's.
			skyboxTarget.m_83947_(true);
			poseStack.m_85836_();

			RenderSystem.setShader(GameRenderer::m_172820_);
			SkyBoxRenderer.renderBlockSkybox(poseStack, textureFolder, GameRenderer.m_172820_(), new SkyboxTranslation());

			poseStack.m_85849_();
			// Switching back before the inner loop sends the sky block geometry to the render
			// buffer while the shaders read from skyboxTarget.
			readTarget.m_83947_(true);

			for (final SkyblockPass pass : SkyblockPass.values()) {

				final ShaderInstance shader = pass.getShader();

				shader.m_173350_("Skybox", skyboxTarget.m_83975_());
				shader.m_173350_("PassDepth", readTarget.m_83980_());

				// Draw the sky blocks batched for this pass, with origin disabled.
				RenderCube.renderSkyBlocks(batchData.get(pass), false, shader);
			}
		}

		// clearAll empties each batch but keeps the map keys. A folder seen once is therefore
		// still visited, and its skybox still drawn, on later calls even when no blocks are
		// queued.
		batchManager.clearAll();
	}
}
