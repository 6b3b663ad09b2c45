/*
 * Gives the demon-subduing shrine entity GeckoLib paths built from the demon_subduing_shrine base
 * name, with animation lookups then switched to the shrine_rises file.
 */
package com.caldanor.jujutsukaisenzone.client.model.entity;

import com.caldanor.jujutsukaisenzone.entity.DemonSubduingShrineEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;

/**
 * GeckoLib 模型：使用 demon_subduing_shrine 的默认模型 / 纹理 / 动画路径，
 * 并附加 {@code shrine_rises} 动画文件。
 */
public class DemonSubduingShrineModel extends DefaultedEntityGeoModel<DemonSubduingShrineEntity>
{
    public DemonSubduingShrineModel()
    {
        super(new ResourceLocation("jujutsukaisenzone", "demon_subduing_shrine"));
        withAltAnimations(new ResourceLocation("jujutsukaisenzone", "shrine_rises"));
    }
}
