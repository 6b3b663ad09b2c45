/*
 * Draws the thrown gavel as an item stack through the vanilla item renderer rather than a model.
 * m_7392_ lifts the pose, lines it up with the flight direction through applyFlightRotation, turns
 * it 90 degrees and scales it, then draws the entity's stack. All of these transforms are undone
 * before the base renderer runs.
 */
package com.caldanor.jujutsukaisenzone.client.renderer.entity;

import com.caldanor.jujutsukaisenzone.entity.GavelProjectileEntity;
import com.caldanor.jujutsukaisenzone.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class GavelProjectileRenderer extends EntityRenderer<GavelProjectileEntity> {

	private static final float MODEL_SCALE = 1.25F;
	/**
	 * Taken once from the context and reused for every frame's item draw.
	 */
	private final ItemRenderer itemRenderer;

	public GavelProjectileRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.itemRenderer = context.m_174025_();
		this.f_114477_ = 0.35F;
	}

	@Override
	public void m_7392_(GavelProjectileEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
			MultiBufferSource buffer, int packedLight) {
		// Paired with m_85849_ after the item draw, so the lift, rotations and scale stay local
		// and super.m_7392_ gets the pose unchanged.
		poseStack.m_85836_();
		// Lift the hammer slightly above the entity origin.
		poseStack.m_252880_(0.0F, 0.15F, 0.0F);
		applyFlightRotation(entity, partialTick, poseStack);
		// Turn the hammer sideways.
		poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0F));
		poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);

		// When m_41619_() is true for the entity's stack, a new SM_GAVEL_WEAPON stack is drawn
		// instead.
		ItemStack stack = entity.m_7846_();
		if (stack.m_41619_()) {
			stack = new ItemStack(ModItems.SM_GAVEL_WEAPON.get());
		}

		itemRenderer.m_269128_(stack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, packedLight, OverlayTexture.f_118083_, poseStack, buffer, entity.m_9236_(), entity.m_19879_());
		poseStack.m_85849_();

		super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
	}

	/**
	 * The orientation source depends on motion size. When m_82556_() is above 1.0E-7 the angles
	 * come from the velocity vector; otherwise they come from the entity's stored rotation fields,
	 * blended by partialTick.
	 */
	private static void applyFlightRotation(GavelProjectileEntity entity, float partialTick, PoseStack poseStack) {
		Vec3 motion = entity.m_20184_();
		if (motion.m_82556_() > 1.0E-7D) {
			// 57.2957763671875 is about 180/π and turns the m_14136_ result into degrees. Motion
			// (0, 0, 0.5) gives a yaw of 0 and a turn of −90, while (0.5, 0.5, 0) gives a pitch of
			// 45 and a tilt of −45.
			float yaw = (float) (Mth.m_14136_(motion.f_82479_, motion.f_82481_) * 57.2957763671875);
			// Pitch from vertical velocity vs horizontal speed so the handle tilts with arcs and dives.
			float pitch = (float) (Mth.m_14136_(motion.f_82480_, motion.m_165924_()) * 57.2957763671875);
			// Yaw aligns the handle with the horizontal heading; pitch tilts it along the arc.
			poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw - 90.0F));
			poseStack.m_252781_(Axis.f_252529_.m_252977_(-pitch));
		} else {
			poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_()) - 90.0F));
			poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_())));
		}
	}

	@Override
	public ResourceLocation m_5478_(GavelProjectileEntity entity) {
		return TextureAtlas.f_118259_;
	}
}
