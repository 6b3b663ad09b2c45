// Stand-in for Minecraft's StructureTemplatePool: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplatePool {
    /** A pool named by its id (the stand-in has no pool registry to bind it to). */
    public static final Codec<Holder<StructureTemplatePool>> f_210555_ = ResourceLocation.f_135803_.xmap(
            id -> new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_256948_, id), null),
            holder -> holder.m_203543_().orElseThrow().m_135782_());
}
