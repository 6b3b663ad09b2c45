package com.caldanor.jujutsukaisenzone.client.renderer;

import com.caldanor.jujutsukaisenzone.compat.ShaderedCompat;
import com.mojang.blaze3d.systems.RenderSystem;
import com.noodlegamer76.shadered.client.util.skyblock.SkyBoxRenderer;
import com.noodlegamer76.shadered.client.util.skyblock.SkyboxTranslation;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The open domain's sky. While active, a viewer inside the domain sphere sees the skybox of the
 * synced texture folder, drawn through Shadered's skybox renderer as the skyblocks are; without
 * Shadered the sky stays as it is. The server resends the sync every maintenance tick, so each
 * activate just overwrites the state.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class OpenDomainCubemapRenderer {

    @Nullable
    private static ResourceLocation textureFolder;

    private OpenDomainCubemapRenderer() {
    }

    public static void activate(double x, double y, double z, int radius, ResourceLocation folder) {
        textureFolder = folder;
        OpenDomainBlockGradeRenderer.activate(x, y, z, radius);
    }

    public static void deactivate() {
        textureFolder = null;
        OpenDomainBlockGradeRenderer.deactivate();
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (textureFolder == null || event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS
                || !ShaderedCompat.isLoaded()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }
        Vec3 camera = event.getCamera().m_90583_();
        double dx = camera.f_82479_ - OpenDomainBlockGradeRenderer.getCenterX();
        double dy = camera.f_82480_ - OpenDomainBlockGradeRenderer.getCenterY();
        double dz = camera.f_82481_ - OpenDomainBlockGradeRenderer.getCenterZ();
        double radius = OpenDomainBlockGradeRenderer.getRadius();
        if (dx * dx + dy * dy + dz * dz >= radius * radius) {
            return;
        }
        // Drawn after the solid blocks with the depth test on and depth writes off, so the box
        // only fills pixels nothing was drawn on: the sky.
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172820_);
        SkyBoxRenderer.renderBlockSkybox(event.getPoseStack(), textureFolder, GameRenderer.m_172820_(), new SkyboxTranslation());
        RenderSystem.depthMask(true);
    }
}
