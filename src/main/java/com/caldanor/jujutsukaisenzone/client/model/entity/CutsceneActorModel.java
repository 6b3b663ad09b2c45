/*
 * Builds every GeckoLib resource for a cutscene actor from the appearance string read off each
 * entity, so one model class serves any art set that ships matching geo, texture and animation
 * files. All three getters go through appearance(), which falls back to xiaoshizi when the string
 * is null or empty; the constructor registers that same xiaoshizi base. Only the texture can be
 * redirected, through the entity's texture override.
 */
package com.caldanor.jujutsukaisenzone.client.model.entity;

import com.caldanor.jujutsukaisenzone.entity.CutsceneActorEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;

/**
 * 电影演员模型。
 *
 * <p>每个 {@link CutsceneActorEntity} 通过 {@code appearance} 字段决定自己用哪套模型 / 纹理 / 动画，
 * 三类 resource 的 ID 一律拼装成 {@code geo/entity/<appearance>.geo.json} 等标准路径，
 * 任意美术名都自动挂上，无需在 mod 端硬编码枚举。</p>
 *
 * <p>纹理支持自定义覆盖：演员实体上的 {@code textureOverride} 字段填：</p>
 * <ul>
 *   <li>空 / null：用默认 {@code textures/entity/<appearance>.png}</li>
 *   <li>{@code @local_player_skin}：用本地玩家（客户端上的自己）的皮肤纹理</li>
 *   <li>合法 ResourceLocation 字符串（如 {@code "namespace:my_skin"} 或 {@code "textures/entity/foo.png"}）：直接用作纹理</li>
 * </ul>
 */
public class CutsceneActorModel extends DefaultedEntityGeoModel<CutsceneActorEntity>
{
    public CutsceneActorModel()
    {
        super(ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "xiaoshizi"));
    }

    @Override
    public ResourceLocation getModelResource(CutsceneActorEntity animatable)
    {
        return ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone",
                "geo/entity/" + appearance(animatable) + ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CutsceneActorEntity animatable)
    {
        String override = animatable.getTextureOverride();
        // Example: appearance "foo" with no override gives textures/entity/foo.png. An override of
        // "@local_player_skin" while no local player exists falls through to that same default,
        // and so does an override string that parses to null.
        if (override != null && !override.isEmpty())
        {
            if ("@local_player_skin".equals(override))
            {
                LocalPlayer local = Minecraft.m_91087_().f_91074_;
                if (local != null)
                {
                    return local.m_108560_();
                }
            }
            else
            {
                ResourceLocation parsed = ResourceLocation.m_135820_(override);
                if (parsed != null)
                {
                    return parsed;
                }
            }
        }
        return ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone",
                "textures/entity/" + appearance(animatable) + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(CutsceneActorEntity animatable)
    {
        return ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone",
                "animations/entity/" + appearance(animatable) + ".animation.json");
    }

    /**
     * Shared by all three getters, so a blank appearance points geometry, texture and animation at
     * the same xiaoshizi files.
     */
    private static String appearance(CutsceneActorEntity animatable)
    {
        String id = animatable.getAppearance();
        return id == null || id.isEmpty() ? "xiaoshizi" : id;
    }
}
