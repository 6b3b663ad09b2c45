/*
 * Builds resource keys in the structure registry so code can refer to the mod's data-driven
 * structures by name without holding the structures themselves.
 */
package com.caldanor.jujutsukaisenzone.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Resource keys of this mod's data-driven {@link Structure}s.
 */
public final class ModStructures {
        /**
         * Key of the liaison office structure.
         */
        public static final ResourceKey<Structure> PLAINS_LIAISON_OFFICE = key("plains_liaison_office");

        private ModStructures() {
        }

        /**
         * Every key shares the jujutsukaisenzone namespace, and path is the name within it, e.g.
         * plains_liaison_office.
         */
        private static ResourceKey<Structure> key(String path) {
                return ResourceKey.m_135785_(Registries.f_256944_,
                        ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", path));
        }
}
