// Stand-in for net.minecraftforge.client.event.RenderLivingEvent: only the members this mod calls.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

/**
 * A living entity is drawn. No entity is drawn here, so the host does not fire it. (Forge's
 * constructor also takes the LivingEntityRenderer, which has no stand-in; M is its model type.)
 */
public class RenderLivingEvent<T extends LivingEntity, M> extends Event {
    private final LivingEntity entity;
    private final PoseStack poseStack;

    protected RenderLivingEvent(LivingEntity entity, float partialTick, PoseStack poseStack,
            MultiBufferSource multiBufferSource, int packedLight) {
        this.entity = entity;
        this.poseStack = poseStack;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    /** Cancelling skips drawing the entity. */
    public static class Pre<T extends LivingEntity, M> extends RenderLivingEvent<T, M> {
        public Pre(LivingEntity entity, float partialTick, PoseStack poseStack, MultiBufferSource multiBufferSource,
                int packedLight) {
            super(entity, partialTick, poseStack, multiBufferSource, packedLight);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
