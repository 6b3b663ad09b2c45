/*
 * Tips false-dead entities over at render time. The player and living pre-render events both feed
 * applyLiePose, which checks the shared client false-death state and then shifts and rotates the
 * pose stack before the model is drawn.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rotates the models of False Death victims so they read as lying down.
 */
@Mod.EventBusSubscriber(
        modid = "jujutsukaisenzone",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT
)
public final class TenShadowsFalseDeathRenderHandler {

    private TenShadowsFalseDeathRenderHandler() {
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        applyLiePose(event.getPoseStack(), event.getEntity());
    }

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        // Players are left to onRenderPlayerPre so they are not rotated twice.
        if (entity instanceof Player) {
            return;
        }
        applyLiePose(event.getPoseStack(), entity);
    }

    private static void applyLiePose(PoseStack poseStack, LivingEntity entity) {
        if (!ClientTenShadowsFalseDeathState.isFalseDead(entity)) {
            return;
        }

        // Offsets scale with half the entity's height; an entity 1.8 tall gives 0.9, so the stack
        // rises 0.135, turns 90 degrees, then moves -0.315 along the turned axis.
        float height = entity.m_20206_() * 0.5F;
        poseStack.m_85837_(0.0D, height * 0.15D, 0.0D);
        poseStack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(90.0F));
        poseStack.m_85837_(0.0D, -height * 0.35D, 0.0D);
    }
}
