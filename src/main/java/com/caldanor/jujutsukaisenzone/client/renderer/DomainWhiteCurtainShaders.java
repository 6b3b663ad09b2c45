/*
 * Creates the white-curtain ShaderInstance on every RegisterShadersEvent and keeps the latest one
 * for DomainWhiteCurtainRenderer.
 */
package com.caldanor.jujutsukaisenzone.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class DomainWhiteCurtainShaders {
    public static final ResourceLocation SHADER_LOCATION =
            new ResourceLocation("jujutsukaisenzone", "domain_white_curtain");

    @Nullable
    private static ShaderInstance instance;

    private DomainWhiteCurtainShaders() {
    }

    /**
     * Returns null until the first registration has finished; callers must skip drawing in that
     * case.
     */
    @Nullable
    public static ShaderInstance get() {
        return instance;
    }

    /**
     * Each registration's callback replaces the stored instance. An IOException while loading the
     * shader propagates out of the handler.
     */
    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) throws IOException {
        event.registerShader(
                new ShaderInstance(event.getResourceProvider(), SHADER_LOCATION, DefaultVertexFormat.f_85817_),
                shader -> instance = shader);
    }
}
