package com.caldanor.jujutsukaisenzone.client.renderer.entity;

import com.caldanor.jujutsukaisenzone.client.model.entity.JudgeModel;
import com.caldanor.jujutsukaisenzone.entity.JudgeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class JudgeRenderer extends GeoEntityRenderer<JudgeEntity> {

    private static final float MODEL_SCALE = 1.25F;

    /**
     * Model is drawn 1.25x larger; the shadow radius of 3.125 is set separately.
     */
    public JudgeRenderer(EntityRendererProvider.Context context) {
        super(context, new JudgeModel());
        this.withScale(MODEL_SCALE);
        this.f_114477_ = 3.125F;
    }

    /**
     * Only the interpolated body yaw is applied, with the same 180 minus yaw flip as the seat.
     */
    @Override
    protected void applyRotations(JudgeEntity animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        float yaw = Mth.m_14189_(partialTick, animatable.f_19859_, animatable.m_146908_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
    }
}
