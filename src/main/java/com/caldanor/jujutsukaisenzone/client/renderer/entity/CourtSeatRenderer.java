/*
 * Draws the court seat entity through GeckoLib with CourtSeatModel at 0.45 scale, and replaces the
 * library's rotation step with a single turn about Axis.f_252436_ worked out from the entity's yaw
 * fields.
 */
package com.caldanor.jujutsukaisenzone.client.renderer.entity;

import com.caldanor.jujutsukaisenzone.client.model.entity.CourtSeatModel;
import com.caldanor.jujutsukaisenzone.entity.CourtSeatEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class CourtSeatRenderer extends GeoEntityRenderer<CourtSeatEntity> {

    private static final float MODEL_SCALE = 0.45F;

    public CourtSeatRenderer(EntityRendererProvider.Context context) {
        super(context, new CourtSeatModel());
        this.withScale(MODEL_SCALE);
        this.f_114477_ = 0.9F;
    }

    /**
     * super.applyRotations is not called, so this turn is the only rotation applied at this step.
     * The yaw comes from Mth.m_14189_ over partialTick, f_19859_ and m_146908_(), and a yaw of 30
     * gives a turn of 180 − 30 = 150 degrees.
     */
    @Override
    protected void applyRotations(CourtSeatEntity animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        float yaw = Mth.m_14189_(partialTick, animatable.f_19859_, animatable.m_146908_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
    }
}
