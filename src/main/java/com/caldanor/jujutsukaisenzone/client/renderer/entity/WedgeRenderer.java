/*
 * Draws the wedge entity with the end crystal texture and the glass, cube and base parts of layer
 * ModelLayers.f_171145_. m_7392_ builds one chain of pose transforms: a doubled scale, the
 * optional base, then a spin and a bobbing lift from getBobOffset. After that come two glass
 * shells and an inner cube, each shrunk by 0.875 and turned again on top of the transforms before
 * it.
 */
package com.caldanor.jujutsukaisenzone.client.renderer.entity;

import com.caldanor.jujutsukaisenzone.entity.WedgeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

public class WedgeRenderer extends EntityRenderer<WedgeEntity> {
	private static final ResourceLocation END_CRYSTAL_LOCATION = ResourceLocation.withDefaultNamespace("textures/entity/end_crystal/end_crystal.png");
	private static final RenderType RENDER_TYPE = RenderType.m_110458_(END_CRYSTAL_LOCATION);
	/**
	 * The tilt axis (SIN_45, 0, SIN_45) has length 1, since 2 × sin²(45°) = 1, so setAngleAxis
	 * turns by exactly the angle it is given.
	 */
	private static final float SIN_45 = (float) Math.sin(Math.PI / 4D);
	private final ModelPart cube;
	private final ModelPart glass;
	private final ModelPart base;

	public WedgeRenderer(EntityRendererProvider.Context context) {
		super(context);
		f_114477_ = 0.5F;
		ModelPart modelPart = context.m_174023_(ModelLayers.f_171145_);
		glass = modelPart.m_171324_("glass");
		cube = modelPart.m_171324_("cube");
		base = modelPart.m_171324_("base");
	}

	public void m_7392_(WedgeEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		poseStack.m_85836_();
		float bob = getBobOffset(entity, partialTicks);
		// Spin grows by 3 degrees per tick: at time 10 with partialTicks 0.5 it is 31.5 degrees.
		float spin = ((float)entity.time + partialTicks) * 3.0F;
		VertexConsumer vertexConsumer = buffer.m_6299_(RENDER_TYPE);
		poseStack.m_85836_();
		poseStack.m_85841_(2.0F, 2.0F, 2.0F);
		poseStack.m_252880_(0.0F, -0.5F, 0.0F);
		int overlay = OverlayTexture.f_118083_;
		// The base is drawn before any spin or lift is applied, so it stays fixed at the scaled
		// origin, and it appears only when showsBottom() is true.
		if (entity.showsBottom())
			base.m_104301_(poseStack, vertexConsumer, packedLight, overlay);
		poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));
		poseStack.m_252880_(0.0F, 1.5F + bob / 2.0F, 0.0F);
		// 1.0471976 radians is 60 degrees. Each later piece repeats this tilt along with the spin,
		// so it builds up one more tilt and spin than the shell around it.
		poseStack.m_252781_(new Quaternionf().setAngleAxis(1.0471976F, SIN_45, 0.0F, SIN_45));
		glass.m_104301_(poseStack, vertexConsumer, packedLight, overlay);
		poseStack.m_85841_(0.875F, 0.875F, 0.875F);
		poseStack.m_252781_(new Quaternionf().setAngleAxis(1.0471976F, SIN_45, 0.0F, SIN_45));
		poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));
		glass.m_104301_(poseStack, vertexConsumer, packedLight, overlay);
		poseStack.m_85841_(0.875F, 0.875F, 0.875F);
		poseStack.m_252781_(new Quaternionf().setAngleAxis(1.0471976F, SIN_45, 0.0F, SIN_45));
		poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));
		cube.m_104301_(poseStack, vertexConsumer, packedLight, overlay);
		poseStack.m_85849_();
		poseStack.m_85849_();
		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}


	/**
	 * Turns time into a vertical offset. If m_14031_(time × 0.2) is 0, bob is 0.5, then (0.25 +
	 * 0.5) × 0.4 = 0.3, and 0.3 − 1.4 = −1.1, so m_7392_ lifts by 1.5 − 0.55 = 0.95. Results of 1
	 * and −1 give −0.6 and −1.4.
	 */
	public static float getBobOffset(WedgeEntity entity, float partialTick) {
		float time = (float)entity.time + partialTick;
		float bob = Mth.m_14031_(time * 0.2F) / 2.0F + 0.5F;
		bob = (bob * bob + bob) * 0.4F;
		return bob - 1.4F;
	}

	public ResourceLocation m_5478_(WedgeEntity entity) {
		return END_CRYSTAL_LOCATION;
	}
}
