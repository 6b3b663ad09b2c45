// Stand-in for Minecraft's StructureType: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

public interface StructureType<S extends Structure> {
    Codec<S> m_226880_();
}
