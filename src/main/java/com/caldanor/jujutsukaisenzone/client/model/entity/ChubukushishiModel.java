/*
 * Supplies the GeckoLib geometry, texture and animation locations for the Chubukushishi entity
 * from the chubukushishi base name, then switches animation lookups to the chubukushishi_animation
 * file.
 */
package com.caldanor.jujutsukaisenzone.client.model.entity;

import com.caldanor.jujutsukaisenzone.entity.ChubukushishiEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;

/**
 * GeckoLib 模型，使用 chubukushishi 的默认模型 / 纹理 / 动画，并附加 chubukushishi_animation 动画文件。
 */
public class ChubukushishiModel extends DefaultedEntityGeoModel<ChubukushishiEntity> {
    public ChubukushishiModel() {
        super(ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "chubukushishi"));
        withAltAnimations(ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "chubukushishi_animation"));
    }
}
