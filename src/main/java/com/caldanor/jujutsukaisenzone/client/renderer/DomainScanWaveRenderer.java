/*
 * Draws a scan wave as a full-screen post-processing pass after the level renders: its radius
 * grows from zero to a peak and shrinks back while its intensity fades in and out. play stores the
 * caster, a fallback center, the peak radius and a duration. Each AFTER_LEVEL frame derives
 * progress from wall-clock time, turns it into radius and intensity, builds the PostChain lazily,
 * sets the wave uniforms and runs the chain. All state is static, so one wave plays at a time and
 * a new play restarts it.
 */
package com.caldanor.jujutsukaisenzone.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class DomainScanWaveRenderer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation CHAIN_LOCATION =
            ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "shaders/post/domain_scan_wave.json");
    private static final String WAVE_PROGRAM = "jujutsukaisenzone:domain_scan_wave";
    private static final String BLIT_PROGRAM = "minecraft:blit";
    private static final String DEPTH_SAMPLER = "DepthSampler";
    private static final String SWAP_TARGET = "swap";
    private static final String DEPTH_TARGET = "depthMain";

    /**
     * The radius reaches its peak at half of the duration.
     */
    private static final float MID_PROGRESS = 0.5F;
    /**
     * Intensity fades in over the first 5% of the duration and fades out over the last 10%.
     */
    private static final float FADE_IN_END_PROGRESS = 0.05F;
    private static final float FADE_OUT_START_PROGRESS = 0.9F;
    /**
     * Frames whose intensity is at or below this are skipped, which also covers both ends of the
     * fades.
     */
    private static final float MIN_INTENSITY = 0.004F;

    /**
     * chain, wavePass and depthTarget are set together by ensureChain and cleared together by
     * closeChain.
     */
    @Nullable
    private static PostChain chain;
    @Nullable
    private static PostPass wavePass;
    @Nullable
    private static RenderTarget depthTarget;
    private static int chainWidth = -1;
    private static int chainHeight = -1;
    /**
     * Starts true so the first frame that draws a wave builds the chain.
     */
    private static boolean chainOutdated = true;

    private static boolean enabled;
    private static long startMillis;
    private static long totalMillis;
    @Nullable
    private static java.util.UUID casterUuid;
    private static double centerX;
    private static double centerY;
    private static double centerZ;
    private static float peakRadius;

    private DomainScanWaveRenderer() {
    }

    /**
     * Durations are converted at 50 ms per tick: 40 ticks gives 2000 ms, and 0 or negative ticks
     * give 50 ms. A negative radius is clamped to 0, which suppresses drawing. A null casterUuid
     * keeps the wave at the given point.
     */
    public static void play(@Nullable java.util.UUID casterUuid, double x, double y, double z, int totalTicks,
                            float peakRadiusBlocks) {
        DomainScanWaveRenderer.casterUuid = casterUuid;
        centerX = x;
        centerY = y;
        centerZ = z;
        peakRadius = Math.max(0.0F, peakRadiusBlocks);
        enabled = true;
        startMillis = System.currentTimeMillis();
        totalMillis = Math.max(totalTicks, 1) * 50L;
    }

    public static void invalidate() {
        chainOutdated = true;
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }
        // Expiry is checked here, so the wave ends on its own without another call.
        if (enabled && System.currentTimeMillis() - startMillis >= totalMillis) {
            enabled = false;
        }
        if (!enabled) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }
        // Expired waves have already returned, so progress lies in [0, 1).
        float progress = (System.currentTimeMillis() - startMillis) / (float) totalMillis;
        float radius = resolveRadius(progress);
        float intensity = resolveIntensity(progress);
        // At progress 0 the radius is 0, so the first frame draws nothing.
        if (radius <= 0.0F || intensity <= MIN_INTENSITY) {
            return;
        }
        RenderTarget mainTarget = minecraft.m_91385_();
        // The chain can still be null afterwards if building it failed or its targets were
        // missing.
        ensureChain(minecraft, mainTarget);
        if (chain == null || wavePass == null) {
            return;
        }
        Vec3 center = resolveCenter(minecraft, event.getPartialTick());
        applyUniforms(minecraft, center, radius, intensity);
        render(mainTarget, event.getPartialTick());
    }

    /**
     * Follows the caster's current position when the caster is a player in this client level;
     * otherwise uses the point given to play.
     */
    private static Vec3 resolveCenter(Minecraft minecraft, float partialTick) {
        java.util.UUID uuid = casterUuid;
        ClientLevel level = minecraft.f_91073_;
        if (uuid != null && level != null) {
            Vec3 live = findCasterFoot(level, uuid, partialTick);
            if (live != null) {
                return live;
            }
        }
        return new Vec3(centerX, centerY, centerZ);
    }

    @Nullable
    private static Vec3 findCasterFoot(ClientLevel level, java.util.UUID uuid, float partialTick) {
        // Linear search of the level's players by UUID; no other entity type is matched.
        for (AbstractClientPlayer player : level.m_6907_()) {
            if (uuid.equals(player.m_20148_())) {
                return player.m_20318_(partialTick);
            }
        }
        return null;
    }

    /**
     * Triangle curve: progress 0.25 gives 0.5, so half of peakRadius, 0.5 gives the full peak, and
     * 0.75 gives half again.
     */
    private static float resolveRadius(float progress) {
        float triangle = progress < MID_PROGRESS
                ? progress / MID_PROGRESS
                : (1.0F - progress) / MID_PROGRESS;
        return peakRadius * clamp01(triangle);
    }

    /**
     * Example: progress 0.025 gives a fade-in of 0.5, and progress 0.95 gives a fade-out of 1 −
     * 0.5 = 0.5. Between 0.05 and 0.9 the intensity is 1.
     */
    private static float resolveIntensity(float progress) {
        float fadeIn = smoothStep(0.0F, FADE_IN_END_PROGRESS, progress);
        float fadeOut = 1.0F - smoothStep(FADE_OUT_START_PROGRESS, 1.0F, progress);
        return fadeIn * fadeOut;
    }

    /**
     * The inverse of projection × model-view and the camera position are taken from RenderSystem's
     * matrices as they stand at AFTER_LEVEL. The caller has already checked that wavePass is not
     * null.
     */
    private static void applyUniforms(Minecraft minecraft, Vec3 center, float radius, float intensity) {
        Matrix4f inverseTransform = new Matrix4f(RenderSystem.getProjectionMatrix())
                .mul(RenderSystem.getModelViewMatrix())
                .invert();
        Vec3 cameraPos = minecraft.f_91063_.m_109153_().m_90583_();
        EffectInstance effect = wavePass.m_110074_();
        setUniformMatrix(effect, "InverseTransformMatrix", inverseTransform);
        setUniformVec3(effect, "CameraPosition", cameraPos.f_82479_, cameraPos.f_82480_, cameraPos.f_82481_);
        setUniformVec3(effect, "Center", center.f_82479_, center.f_82480_, center.f_82481_);
        setUniformFloat(effect, "Radius", radius);
        setUniformFloat(effect, "Intensity", intensity);
    }

    /**
     * Copies the main depth into depthTarget and rebinds the main framebuffer as the draw target.
     * The model-view stack is pushed and reset to identity while the chain runs, and must be
     * popped after it. The main target is then rebound, with blend and depth test restored for
     * whatever renders later.
     */
    private static void render(RenderTarget mainTarget, float partialTick) {
        if (depthTarget != null) {
            depthTarget.m_83945_(mainTarget);
            // 36009 = GL_DRAW_FRAMEBUFFER
            GlStateManager._glBindFramebuffer(36009, mainTarget.f_83920_);
        }
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        RenderSystem.resetTextureMatrix();
        RenderSystem.getModelViewStack().m_85836_();
        RenderSystem.getModelViewStack().m_166856_();
        RenderSystem.applyModelViewMatrix();
        chain.m_110023_(partialTick);
        RenderSystem.getModelViewStack().m_85849_();
        RenderSystem.applyModelViewMatrix();
        mainTarget.m_83947_(true);
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
    }

    /**
     * Closes an existing chain when it is marked outdated or the window size has changed, then
     * builds a new one only if outdated is still set. Once a build has failed, outdated stays
     * false and chain stays null, so nothing is rebuilt, not even on a resize, until invalidate is
     * called.
     */
    private static void ensureChain(Minecraft minecraft, RenderTarget mainTarget) {
        int width = minecraft.m_91268_().m_85441_();
        int height = minecraft.m_91268_().m_85442_();
        if (chain != null && (chainOutdated || width != chainWidth || height != chainHeight)) {
            closeChain();
        }
        if (chain != null || !chainOutdated) {
            return;
        }
        // The flags are cleared before building so a failing build is not retried on every frame.
        chainOutdated = false;
        chainWidth = width;
        chainHeight = height;
        PostChain built = null;
        try {
            built = new PostChain(minecraft.m_91097_(), minecraft.m_91098_(), mainTarget, CHAIN_LOCATION);
            RenderTarget swap = built.m_110036_(SWAP_TARGET);
            RenderTarget depth = built.m_110036_(DEPTH_TARGET);
            // A chain file without the swap or depthMain target is closed and not used.
            if (swap == null || depth == null) {
                built.close();
                LOGGER.error("扫描波后处理链缺少 {} / {} 目标，本次不渲染", SWAP_TARGET, DEPTH_TARGET);
                return;
            }
            // Adds the wave pass, which reads the main target and writes to swap with DepthSampler
            // bound to the copied depth texture and its size, and then a blit from swap back to
            // main.
            PostPass pass = built.m_110042_(WAVE_PROGRAM, mainTarget, swap);
            pass.m_110069_(DEPTH_SAMPLER, depth::m_83980_, depth.f_83915_, depth.f_83916_);
            built.m_110042_(BLIT_PROGRAM, swap, mainTarget);
            // Sizes the chain's targets to the current window.
            built.m_110025_(width, height);
            chain = built;
            wavePass = pass;
            depthTarget = depth;
        } catch (Exception exception) {
            LOGGER.error("扫描波后处理链加载失败，本次不渲染", exception);
            if (built != null) {
                built.close();
            }
            // closeChain sets outdated back to true, so it is cleared again here so the failure is
            // not retried every frame.
            closeChain();
            chainOutdated = false;
        }
    }

    /**
     * Setting outdated makes the next ensureChain build a new chain.
     */
    private static void closeChain() {
        if (chain != null) {
            chain.close();
        }
        chain = null;
        wavePass = null;
        depthTarget = null;
        chainOutdated = true;
    }

    /**
     * Uniform names that the program does not declare are skipped silently, for this setter and
     * the two below.
     */
    private static void setUniformFloat(EffectInstance effect, String name, float value) {
        Uniform uniform = effect.m_108952_(name);
        if (uniform != null) {
            uniform.m_5985_(value);
        }
    }

    private static void setUniformVec3(EffectInstance effect, String name, double x, double y, double z) {
        Uniform uniform = effect.m_108952_(name);
        if (uniform != null) {
            uniform.m_5889_((float) x, (float) y, (float) z);
        }
    }

    private static void setUniformMatrix(EffectInstance effect, String name, Matrix4f value) {
        Uniform uniform = effect.m_108952_(name);
        if (uniform != null) {
            uniform.m_5679_(value);
        }
    }

    private static float clamp01(float value) {
        return value < 0.0F ? 0.0F : value > 1.0F ? 1.0F : value;
    }

    /**
     * Hermite smooth step: for edges 0 and 0.05 with x = 0.025, t is 0.5 and the result is 0.25 ×
     * 2 = 0.5. Equal or reversed edges become a hard step at edge0.
     */
    private static float smoothStep(float edge0, float edge1, float x) {
        if (edge1 <= edge0) {
            return x < edge0 ? 0.0F : 1.0F;
        }
        float t = clamp01((x - edge0) / (edge1 - edge0));
        return t * t * (3.0F - 2.0F * t);
    }

}
