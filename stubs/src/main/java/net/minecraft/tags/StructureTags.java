// Stand-in for Minecraft's StructureTags: only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureTags {
    private static final ResourceKey<Registry<Structure>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("worldgen/structure"));
    public static final TagKey<Structure> f_215889_ = create("village");

    private StructureTags() {
    }

    private static TagKey<Structure> create(String name) {
        return TagKey.m_203882_(REGISTRY, new ResourceLocation(name));
    }
}
