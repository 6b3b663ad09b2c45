package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.blackhole.LensingPostProcessor;
import com.caldanor.jujutsukaisenzone.client.renderer.entity.BlackHoleRenderer;
import com.caldanor.jujutsukaisenzone.entity.BlackHoleEntity;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side events driving black hole rendering and gravitational lensing.
 *
 * Two-pass rendering:
 *   AFTER_TRANSLUCENT_BLOCKS — draw black holes via drawDeferred(), then flush the buffers.
 *   AFTER_WEATHER — apply the lensing post-processor.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BlackHoleClientEvents {

    /**
     * Shared across frames. init is tried on the first frame and not retried once hasFailed is
     * true.
     */
    private static final LensingPostProcessor LENSING_PROCESSOR = new LensingPostProcessor();

    /**
     * Half-width of the query box and the lensing distance limit; the box is 2048 blocks per side.
     */
    private static final double SEARCH_RANGE = 1024.0D;

    private BlackHoleClientEvents() {}

    /**
     * Draw all black holes after translucent blocks.
     * Uses drawDeferred and flushes the buffers once at the end.
     */
    @SubscribeEvent
    public static void onDrawBlackHoles(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }

        // Throwaway instance used only to look up the renderer.
        EntityRenderer<?> raw = mc.m_91290_().m_114382_(
                new BlackHoleEntity(ModEntities.BLACK_HOLE_A.get(), mc.f_91073_));
        // If the renderer found is not a BlackHoleRenderer, nothing is drawn this frame.
        if (!(raw instanceof BlackHoleRenderer bhr)) {
            return;
        }

        Vec3 camPos = event.getCamera().m_90583_();
        float partialTick = event.getPartialTick();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        // Walks every entity from m_104735_ with no range limit, unlike the lensing pass, so the
        // drawn and lensed sets can differ.
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (!(e instanceof BlackHoleEntity bh)) {
                continue;
            }
            // Position blended by partialTick between the previous-tick and current coordinates.
            double lx = Mth.m_14139_(partialTick, bh.f_19790_, bh.m_20185_());
            double ly = Mth.m_14139_(partialTick, bh.f_19791_, bh.m_20186_());
            double lz = Mth.m_14139_(partialTick, bh.f_19792_, bh.m_20189_());

            poseStack.m_85836_();
            // Offset is relative to the camera. The m_85836_ / m_85849_ pair keeps each hole's
            // translation from leaking into the next.
            poseStack.m_85837_(lx - camPos.f_82479_, ly - camPos.f_82480_, lz - camPos.f_82481_);

            // Deferred draw — vertices recorded but not flushed yet.
            bhr.drawDeferred(bh, 0f, partialTick, poseStack, buffers, 0xF000F0);

            poseStack.m_85849_();
        }

        // Flush all deferred buffers.
        buffers.m_109911_();
    }

    /**
     * Apply the gravitational lensing post-processing after weather rendering.
     * Polls for black holes, projects them to screen space, and runs the processor.
     */
    @SubscribeEvent
    public static void onApplyLensing(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }

        // Lazy init on first frame.
        if (!LENSING_PROCESSOR.isInitialized() && !LENSING_PROCESSOR.hasFailed()) {
            LENSING_PROCESSOR.init();
        }
        if (!LENSING_PROCESSOR.isInitialized()) return;

        Vec3 cameraPos = event.getCamera().m_90583_();

        // Find nearby black holes via AABB query.
        AABB searchArea = new AABB(
                cameraPos.f_82479_ - SEARCH_RANGE, cameraPos.f_82480_ - SEARCH_RANGE,
                cameraPos.f_82481_ - SEARCH_RANGE, cameraPos.f_82479_ + SEARCH_RANGE,
                cameraPos.f_82480_ + SEARCH_RANGE, cameraPos.f_82481_ + SEARCH_RANGE
        );
        // A box rather than a sphere, so its corners reach about 1774 blocks (1024 times the
        // square root of 3); the distance check below trims that to 1024.
        List<BlackHoleEntity> blackHoles = mc.f_91073_.m_45976_(BlackHoleEntity.class, searchArea);

        // Resetting to 0 keeps an earlier frame's count from carrying over.
        if (blackHoles.isEmpty()) {
            LENSING_PROCESSOR.setActiveBlackHoles(0);
            return;
        }

        // Sort by distance (nearest first).
        blackHoles.sort(Comparator.comparingDouble(
                bh -> bh.m_20182_().m_82557_(cameraPos)));

        // View and projection matrices.
        Matrix4f modelViewMat = new Matrix4f(event.getPoseStack().m_85850_().m_252922_());
        Matrix4f projMat = new Matrix4f(event.getProjectionMatrix());
        // The option value is cast to Integer; any other type throws ClassCastException.
        float fov = mc.f_91066_.m_231837_().m_231551_().floatValue();

        int activeCount = 0;
        for (BlackHoleEntity bh : blackHoles) {
            // At most four black holes are passed to the processor.
            if (activeCount >= 4) break;

            Vec3 bhPos = bh.m_20182_();
            float distToCamera = (float) bhPos.m_82554_(cameraPos);

            // Needed because the box corners lie beyond SEARCH_RANGE.
            if (distToCamera > SEARCH_RANGE) continue;

            // Relative position (camera-space offset).
            Vector3f relPos = new Vector3f(
                    (float) (bhPos.f_82479_ - cameraPos.f_82479_),
                    (float) (bhPos.f_82480_ - cameraPos.f_82480_),
                    (float) (bhPos.f_82481_ - cameraPos.f_82481_)
            );

            // Project to screen coordinates.
            float[] screenUV = LensingPostProcessor.projectToScreen(relPos, modelViewMat, projMat);
            // A hole that cannot be projected takes no slot, so a farther hole can use it.
            if (screenUV == null) continue;

            // Screen-space radius.
            float screenRadius = LensingPostProcessor.screenSpaceRadius(
                    bh.getSchwarzschildRadius(), distToCamera, fov);

            // Slots are filled densely from 0, so activeCount is also the next free index.
            LENSING_PROCESSOR.setBlackHoleData(activeCount,
                    screenUV[0], screenUV[1], screenRadius, distToCamera);
            activeCount++;
        }

        LENSING_PROCESSOR.setActiveBlackHoles(activeCount);

        // Apply the post-processing.
        if (activeCount > 0) {
            // The count is always sent, but apply runs only when at least one slot was filled.
            LENSING_PROCESSOR.apply();
        }
    }
}
