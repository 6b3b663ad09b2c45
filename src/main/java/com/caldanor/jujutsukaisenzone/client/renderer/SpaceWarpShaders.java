/*
 * Loads the space_warp shader with a position-and-texture vertex format during Forge's client
 * shader registration and keeps the loaded instance in a static field. get returns null until that
 * callback has stored it.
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
public final class SpaceWarpShaders {

    public static final ResourceLocation SHADER_LOCATION =
            new ResourceLocation("jujutsukaisenzone", "space_warp");

    @Nullable
    private static ShaderInstance instance;

    private SpaceWarpShaders() {
    }

    @Nullable
    public static ShaderInstance get() {
        return instance;
    }

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) throws IOException {
        event.registerShader(new ShaderInstance(
                event.getResourceProvider(),
                SHADER_LOCATION,
                DefaultVertexFormat.POSITION_TEX
        ), shader -> instance = shader);
    }
}
