// Stand-in for Minecraft's BuiltinStructureSets: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface BuiltinStructureSets {
    ResourceKey<StructureSet> f_209820_ = ResourceKey.m_135785_(Registries.f_256998_, new ResourceLocation("villages"));
}
