// Stand-in for net.minecraftforge.common.Tags: only the members this mod calls.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/** Forge's common tags (forge:...). */
public class Tags {
    public static class Blocks {
        public static final TagKey<Block> ORES = TagKey.m_203882_(ForgeRegistries.BLOCKS.getRegistryKey(),
                new ResourceLocation("forge", "ores"));
    }
}
